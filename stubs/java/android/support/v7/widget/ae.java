package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator (ProGuard name widget.ae). The stand-in
 * RecyclerView does not animate rows, so this has nothing to do.
 */
public class ae {
}
