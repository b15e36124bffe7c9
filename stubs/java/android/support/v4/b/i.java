package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (ProGuard name b.i): hands on to android.app.Fragment.
 * The framework calls the real lifecycle methods; each one here first runs the framework's own
 * version and then the obfuscated hook (onResume -> o(), ...), so a subclass may override either
 * name and calls super on the same name. Hooks do nothing by default.
 * Declares no field named a, android or com: subclasses use fully qualified names like a.a.a.c.g.
 */
public class i extends Fragment {
    /** mHost: set while attached, null otherwise. */
    public FragmentHost A;
    /** mFragmentManager: the manager holding this fragment, set while attached. */
    public n z;

    // Accessors under their obfuscated names.

    /** getActivity() */
    public final Activity h() {
        return getActivity();
    }

    /** getContext() */
    public final Context g() {
        return getContext();
    }

    /** getString(int) */
    public final String a(int resId) {
        return getString(resId);
    }

    /** setHasOptionsMenu(boolean) */
    public final void a(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** setArguments(Bundle) */
    public final void e(Bundle args) {
        setArguments(args);
    }

    // Framework lifecycle: the framework's own step, then the obfuscated hook.

    @Override
    public void onAttach(Context context) {
        A = new FragmentHost();
        z = new n(getFragmentManager());
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }

    @Override
    public void onStop() {
        super.onStop();
        d();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        e();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        q();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a();
        A = null;
        z = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode);
    }

    // The obfuscated hooks.

    /** onAttach(Context) */
    public void a(Context context) {
    }

    /** onCreate(Bundle) */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView: no view unless a subclass makes one. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated(View, Bundle) */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated(Bundle) */
    public void c(Bundle savedInstanceState) {
    }

    /** onStart() */
    public void c() {
    }

    /** onResume() */
    public void o() {
    }

    /** onPause() */
    public void p() {
    }

    /** onStop() */
    public void d() {
    }

    /** onDestroyView() */
    public void e() {
    }

    /** onDestroy() */
    public void q() {
    }

    /** onDetach() */
    public void a() {
    }

    /** onSaveInstanceState(Bundle) */
    public void d(Bundle outState) {
    }

    /** onCreateOptionsMenu(Menu, MenuInflater) */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected(MenuItem): the framework's answer unless a subclass handles it. */
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** onActivityResult with the Intent dropped by ProGuard. */
    public void a(int requestCode, int resultCode) {
    }
}
