/*
 * Loads four typefaces from assets into static fields once and applies them to a single TextView
 * or to every TextView inside a ViewGroup. init must run before any setter; until then the
 * typefaces are null and the setters throw IllegalStateException. The FONT_* constants select a
 * typeface through getTypefaceByType, which throws IllegalArgumentException for any other id.
 */
package com.vellaria.transflonowplus.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {

    /**
     * Non-null only after init; it marks that loading happened, while the typefaces themselves
     * live in the static fields below.
     */
    private static FontUtil instance = null;

    private static Typeface light;
    private static Typeface regular;
    private static Typeface medium;
    private static Typeface condensed;

    public static final int FONT_REGULAR = 0;
    public static final int FONT_LIGHT = 1;
    public static final int FONT_MEDIUM = 2;
    public static final int FONT_CONDENSED = 3;

    @SuppressWarnings("unused")
    private FontUtil() {

    }

    private FontUtil(AssetManager assetManager) {
        // The paths are resolved relative to the assets root.
        light = Typeface.createFromAsset(assetManager, "fonts/Light.ttf");
        regular = Typeface.createFromAsset(assetManager, "fonts/Regular.ttf");
        medium = Typeface.createFromAsset(assetManager, "fonts/Medium.ttf");
        condensed = Typeface.createFromAsset(assetManager, "fonts/Condensed.ttf");
    }

    /**
     * Later calls are ignored once instance is set, even if a different AssetManager is passed.
     */
    public static void init(AssetManager assetManager) {
        if (instance == null) {
            instance = new FontUtil(assetManager);
        }
    }

    public static FontUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        return instance;
    }

    public static void setRegularTypeface(TextView childTextView) {
        if (regular == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        childTextView.setTypeface(regular);
    }

    public static void setLightTypeface(TextView childTextView) {
        if (light == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        childTextView.setTypeface(light);
    }

    public static void setMediumTypeface(TextView childTextView) {
        if (medium == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        childTextView.setTypeface(medium);
    }

    public static void setCondensedTypeface(TextView childTextView) {
        if (condensed == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        childTextView.setTypeface(condensed);
    }

    /**
     * Applies the typeface to this view only and does not descend into any children.
     */
    public static void setTypeface(TextView tv, int typefaceId) {
        Typeface typeface = getTypefaceByType(typefaceId);
        setCustomFont(tv, typeface);
    }

    /**
     * The local name shadows the static field and holds the typeface for typefaceId. A ViewGroup
     * is walked recursively, a TextView is set directly, and any other kind of view is left
     * unchanged.
     */
    public static void setCustomFont(View topView, int typefaceId) {
        Typeface regular = getTypefaceByType(typefaceId);
        if (regular == null) {
            throw new IllegalStateException("Use init() function first!");
        }
        if (topView instanceof ViewGroup) {
            setCustomFont((ViewGroup) topView, regular);
        } else if (topView instanceof TextView) {
            setCustomFont((TextView) topView, regular);
        }
    }

    private static Typeface getTypefaceByType(int typefaceId) {
        Typeface result;
        switch (typefaceId) {
            case FontUtil.FONT_REGULAR:
                result = FontUtil.regular;
                break;
            case FontUtil.FONT_LIGHT:
                result = FontUtil.light;
                break;
            case FontUtil.FONT_MEDIUM:
                result = FontUtil.medium;
                break;
            case FontUtil.FONT_CONDENSED:
                result = FontUtil.condensed;
                break;
            default:
                throw new IllegalArgumentException("There is not typeface type with id = " + typefaceId);
        }
        return result;
    }

    private static void setCustomFont(TextView tv, Typeface regular) {
        tv.setTypeface(regular);
    }

    private static void setCustomFont(ViewGroup v, Typeface regular) {
        final int tcCount = v.getChildCount();
        processViewGroup(v, tcCount, regular);
    }

    /**
     * The child count is read once, before the loop. TextViews, including subclasses such as
     * Button and EditText, get the typeface; nested ViewGroups are recursed into to any depth;
     * other children are skipped.
     */
    private static void processViewGroup(ViewGroup v, int tcCount, Typeface regular) {
        for (int i = 0; i < tcCount; i++) {
            final View child = v.getChildAt(i);
            if (child instanceof TextView) {
                setCustomFont((TextView) child, regular);
            } else if (child instanceof ViewGroup)
                setCustomFont((ViewGroup) child, regular);
        }
    }
}
