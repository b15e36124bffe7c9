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
 * Stand-in for the support library's PreferenceManager instance, under its ProGuard name h (the
 * statics are in PreferenceManager). It inflates the preferences XML into a tree of Preference
 * objects and attaches them (each then takes its stored value or stores its default), and hands
 * them the default SharedPreferences.
 */
public final class h extends PreferenceManager {
    /** mPreferenceScreen: the screen the fragment shows. */
    public PreferenceScreen b;
    private final Context context;
    /** The fragment showing the screen, which opens the preferences' dialogs. */
    e fragment;

    public h(Context context) {
        this.context = context;
    }

    /** getSharedPreferences */
    public SharedPreferences b() {
        return getDefaultSharedPreferences(context);
    }

    /**
     * inflateFromResource(context, R.xml.preferences, null): ProGuard folded the app's only
     * preferences XML into this call, so its id is taken from the app's R.
     */
    public PreferenceScreen a(Context context) {
        return inflate(context, com.jalsaro.footsteps.free.R.xml.preferences);
    }

    /**
     * Element names are Preference classes: short names in this package, others by full name;
     * each is made by its (Context, AttributeSet) constructor. Groups take the elements nested in
     * them. The tree is then attached to this manager in document order.
     */
    PreferenceScreen inflate(Context context, int xmlResId) {
        PreferenceScreen root = null;
        List<PreferenceGroup> open = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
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
        root.a(this);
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
