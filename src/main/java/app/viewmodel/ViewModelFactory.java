package app.viewmodel;

import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.h0_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds view models from a fixed set of initializers, each matched to its class by exact
 * equality.
 */
public final class ViewModelFactory implements g0_2.b_2 {

  private final ViewModelInitializer<?>[] initializers;

  public ViewModelFactory(ViewModelInitializer<?>... initializers) {
    this.initializers = initializers;
  }

  /**
   * Delegates to h0_2.a with this factory and the requested class.
   */
  @Override
  public f0_2 a(Class modelClass) {
    return h0_2.a(this, modelClass);
  }

  @Override
  public <T extends f0_2> T b(Class<T> modelClass, CreationExtras extras) {
    f0_2 viewModel = null;
    // the last initializer registered for the class wins
    for (ViewModelInitializer initializer : initializers) {
      // Matching is by exact class equality, so an initializer registered for a superclass or
      // subclass is never used.
      if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
        Object instance = initializer.getInitializer().invoke(extras);
        // A later matching initializer whose result is not an f0_2 clears any earlier match, which
        // leads to the exception below.
        if (instance instanceof f0_2) {
          viewModel = (f0_2) instance;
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
