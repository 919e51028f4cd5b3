/*
 * Pairs a ViewModel class with a function that builds it from CreationExtras. ViewModelFactory
 * checks each pair's class against the requested one and calls the matching function. The
 * constructor narrows the wildcard function type with an unchecked cast.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

public final class ViewModelInitializer<T extends ViewModel> {

    private final Class<T> clazz;
    private final Function1<CreationExtras, T> initializer;

    public ViewModelInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        this.clazz = clazz;
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Class<T> getClazz() {
        return this.clazz;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
