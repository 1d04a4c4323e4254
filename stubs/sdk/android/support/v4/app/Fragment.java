// Stand-in: support-v4 r7's Fragment predates onAttach(Context) and getContext(); this one is the platform Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
