package testsupport;

import android.view.View;
import android.view.ViewGroup;

/** Looks up views in a view tree. */
public final class TestViews {
    private TestViews() {
    }

    /** The first view of the type in root's tree, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // root itself is checked first, then its children in index order, each one's whole subtree
        // before the next child.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
