package ui.materialtint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.m0_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.m_2;

import colors.ColorBlend;

import materialids.AttrIds;
import materialids.StyleIds;
import materialids.StyleableIds;

import materialres.ColorStateResolver;

import themes.ThemeOverlays;

public class MaterialTintButton extends m0_2 {
    /**
     * Colors in getMaterialThemeColorsTintList are assigned by index to these four state sets, so
     * their order and the colors' order must change together.
     */
    private static final int[][] ENABLED_CHECKED_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    private static final int DEFAULT_STYLE = StyleIds.defaultStyle;
    private ColorStateList materialTint;
    private boolean useMaterialThemeColors;

    public MaterialTintButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, AttrIds.buttonStyle);
    }

    public MaterialTintButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // getContext() below returns the wrapped context, so attributes are read against it rather
        // than the caller's context.
        super(ThemeOverlays.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
        Context context2 = getContext();
        TypedArray attributes = m_2.i(context2, attributeSet, StyleableIds.Button, defStyleAttr, DEFAULT_STYLE);
        // An explicit buttonTint is applied at construction; the theme colors wait until attach.
        if (attributes.hasValue(StyleableIds.Button_buttonTint)) {
            d_2.d(this, ColorStateResolver.getColorStateList(context2, attributes, StyleableIds.Button_buttonTint));
        }
        useMaterialThemeColors = attributes.getBoolean(StyleableIds.Button_useMaterialThemeColors, false);
        // TypedArray must be recycled once read, so no attribute reads may follow this line.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so colors resolved on first use are kept for the life of the
        // view.
        if (materialTint == null) {
            int d = ColorBlend.getColor(this, AttrIds.colorActive);
            int d2 = ColorBlend.getColor(this, AttrIds.colorInactive);
            int d3 = ColorBlend.getColor(this, AttrIds.colorBase);
            int[][] states = ENABLED_CHECKED_STATES;
            int[] colors = new int[states.length];
            // Index 0 uses the active color at weight 1.0. The other entries use the inactive
            // color over the base color, at 0.54 for index 1 and 0.38 for the last two.
            colors[0] = ColorBlend.layer(d3, d, 1.0f);
            colors[1] = ColorBlend.layer(d3, d2, 0.54f);
            colors[2] = ColorBlend.layer(d3, d2, 0.38f);
            colors[3] = ColorBlend.layer(d3, d2, 0.38f);
            this.materialTint = new ColorStateList(states, colors);
        }
        return this.materialTint;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies theme colors on attach only when the flag is set and d_2.b(this) returns null.
        if (this.useMaterialThemeColors && d_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false hands null to d_2.d. The cached list is kept and reused when true is passed
     * later.
     */
    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            d_2.d(this, getMaterialThemeColorsTintList());
        } else {
            d_2.d(this, null);
        }
    }
}
