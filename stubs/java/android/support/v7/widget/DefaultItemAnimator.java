package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator. The stand-in RecyclerView does not
 * animate rows, so this has nothing to do.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
