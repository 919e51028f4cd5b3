/*
 * Checks that ViewModelFactory builds a registered model through its initializer, taking the value
 * from the creation extras, and refuses a class it has no initializer for.
 */
package app.viewmodel;

import static org.junit.Assert.*;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

public class ViewModelFactoryTest {
    public static class Model extends ViewModel {
        final Object value;

        public Model(Object value) {
            this.value = value;
        }
    }

    @Test
    public void buildsRegisteredModelAndRefusesOthers() {
        CreationExtras.Key<String> key = new CreationExtras.Key<String>() {
        };
        ViewModelFactory factory = new ViewModelFactory(new ViewModelInitializer<>(Model.class, e -> new Model(e.getMap().get(key))));
        MutableExtras extras = new MutableExtras();
        extras.set(key, "v");
        assertEquals("v", factory.create(Model.class, extras).value);
        // Through a plain ViewModelProvider no extras carry this key, so the initializer reads a
        // null value.
        Model model = new ViewModelProvider(new ViewModelStore(), factory).get(Model.class);
        assertNull(model.value);
        // ViewModel.class has no initializer registered, so create throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.create(ViewModel.class));
    }
}
