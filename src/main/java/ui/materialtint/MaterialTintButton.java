/*
 * A checkbox that can tint its button with colours derived from the Material theme. The
 * constructor wraps the context in the Material theme overlay with a default checkbox style. It
 * then applies an explicit buttonTint attribute if one is given and reads the
 * useMaterialThemeColors flag. The theme-derived tint list is built lazily, cached, and installed
 * or cleared through setUseMaterialThemeColors.
 */
package ui.materialtint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialTintButton extends AppCompatCheckBox {
    /**
     * Order matters: ColorStateList uses the first state set that matches, and the colour array
     * built later is indexed in this same order.
     */
    private static final int[][] ENABLED_CHECKED_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    private ColorStateList materialTint;
    private boolean useMaterialThemeColors;

    public MaterialTintButton(Context context, AttributeSet attributeSet) {
        // Uses the Material checkboxStyle attribute as the default style attribute.
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    public MaterialTintButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE);
        // An explicit buttonTint from XML becomes the tint list, which makes onAttachedToWindow
        // skip the theme colours.
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so the colours come from the view's theme at first use. Each
        // colour is a theme colour layered over colorSurface at a given alpha. Enabled and checked
        // uses colorControlActivated fully opaque. Enabled and unchecked uses colorOnSurface at
        // 0.54. Both disabled states use colorOnSurface at 0.38, checked or not.
        if (materialTint == null) {
            int activeColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int inactiveColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int baseColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = ENABLED_CHECKED_STATES;
            int[] colors = new int[states.length];
            colors[0] = MaterialColors.layer(baseColor, activeColor, 1.0f);
            colors[1] = MaterialColors.layer(baseColor, inactiveColor, 0.54f);
            colors[2] = MaterialColors.layer(baseColor, inactiveColor, 0.38f);
            colors[3] = MaterialColors.layer(baseColor, inactiveColor, 0.38f);
            this.materialTint = new ColorStateList(states, colors);
        }
        return this.materialTint;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies theme colors on attach only when the flag is set and no button tint list is set.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the tint list. The cached list is kept and reused when true is passed
     * later.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
