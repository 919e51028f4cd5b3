package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds view models from a fixed set of initializers, each matched to its class by exact
 * equality.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {

  private final ViewModelInitializer<?>[] initializers;

  public ViewModelFactory(ViewModelInitializer<?>... initializers) {
    this.initializers = initializers;
  }

  /**
   * Builds through the two-argument create with empty extras.
   */
  @Override
  public ViewModel create(Class modelClass) {
    return create(modelClass, EmptyExtras.INSTANCE);
  }

  public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
    ViewModel viewModel = null;
    // the last initializer registered for the class wins
    for (ViewModelInitializer initializer : initializers) {
      // Matching is by exact class equality, so an initializer registered for a superclass or
      // subclass is never used.
      if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
        Object instance = initializer.getInitializer().invoke(extras);
        // A later matching initializer whose result is not a ViewModel clears any earlier match, which
        // leads to the exception below.
        if (instance instanceof ViewModel) {
          viewModel = (ViewModel) instance;
        } else {
          viewModel = null;
        }
      }
    }
    // An empty initializer array or no match always ends here.
    if (viewModel == null) {
      throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    } else {
      return (T) viewModel;
    }
  }
}
