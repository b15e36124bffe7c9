package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's PreferenceManager. It inflates the preferences XML into a
 * tree of Preference objects and attaches them (each then takes its stored value or stores its
 * default), and hands them the default SharedPreferences.
 */
public class PreferenceManager {
    /** mPreferenceScreen: the screen the fragment shows. */
    public PreferenceScreen mPreferenceScreen;
    private final Context context;
    /** The fragment showing the screen, which opens the preferences' dialogs. */
    PreferenceFragmentCompat fragment;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    /** The file the framework also uses for default preferences: <package>_preferences. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the default of every preference in the XML whose key is not stored yet, by inflating
     * it (attaching a preference stores its default when nothing is stored). Stored keys are left
     * alone, so this may run at every start; readAgain is kept for the library's signature and
     * changes nothing.
     */
    public static void setDefaultValues(Context context, int xmlResId, boolean readAgain) {
        // The library keeps a flag in a separate preferences file and inflates only when readAgain
        // is true or that flag is unset.
        new PreferenceManager(context).inflateFromResource(context, xmlResId, null);
    }

    public SharedPreferences getSharedPreferences() {
        return getDefaultSharedPreferences(context);
    }

    /**
     * Element names are Preference classes: short names in this package, others by full name;
     * each is made by its (Context, AttributeSet) constructor. Groups take the elements nested in
     * them. The tree is then attached to this manager in document order. The app passes no
     * rootPreferences, so the XML's own root is always the new screen.
     */
    public PreferenceScreen inflateFromResource(Context context, int xmlResId,
                                                PreferenceScreen rootPreferences) {
        PreferenceScreen root = null;
        List<PreferenceGroup> open = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // The library's inflater also reads intent and extra elements into the
                    // enclosing preference. Here such an element is looked up as a class, which
                    // fails, so the whole inflate throws InflateException.
                    Preference preference = create(context, parser.getName(), attrs);
                    if (root == null) {
                        root = (PreferenceScreen) preference;
                    } else {
                        open.get(open.size() - 1).children.add(preference);
                    }
                    open.add(preference instanceof PreferenceGroup ? (PreferenceGroup) preference : null);
                } else if (event == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                }
            }
        } catch (Exception e) {
            throw new InflateException("Cannot inflate preferences XML " + xmlResId, e);
        }
        root.onAttachedToHierarchy(this);
        return root;
    }

    private static Preference create(Context context, String name, AttributeSet attrs)
            throws ReflectiveOperationException {
        String className = name.indexOf('.') < 0 ? "android.support.v7.preference." + name : name;
        return (Preference) Class.forName(className, true, context.getClassLoader())
                .getConstructor(Context.class, AttributeSet.class)
                .newInstance(context, attrs);
    }
}
