/*
 * Checks that MaterialTintButton, built with useMaterialThemeColors on, takes its button tint from
 * the theme unless buttonTint is given, and drops the tint once theme colors are turned off.
 */
package ui.materialtint;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.TypedValue;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaterialTintButtonTest {
    static MaterialTintButton attach(Activity activity, String buttonTint) {
        // Attributes are given as raw strings, and a null buttonTint leaves that attribute out.
        var attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, "true");
        if (buttonTint != null) {
            attrs.addAttribute(R.attr.buttonTint, buttonTint);
        }
        MaterialTintButton button = new MaterialTintButton(activity, attrs.build());
        activity.setContentView(button);
        return button;
    }

    @Test
    public void takesThemeTintUnlessButtonTintIsSet() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme goes on before setup, so the activity and the resolved colorControlActivated
        // both use Material Components Light.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
        Activity activity = controller.setup().get();
        TypedValue activated = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorControlActivated, activated, true);
        MaterialTintButton themed = attach(activity, null);
        int[] enabledChecked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        assertEquals(activated.data, CompoundButtonCompat.getButtonTintList(themed).getColorForState(enabledChecked, 0));
        assertEquals(0xffff0000, CompoundButtonCompat.getButtonTintList(attach(activity, "#ff0000")).getColorForState(enabledChecked, 0));
        // Switching theme colors off leaves no button tint list at all.
        themed.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(themed));
    }
}
