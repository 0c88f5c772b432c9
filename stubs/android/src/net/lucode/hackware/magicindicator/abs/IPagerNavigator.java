// Stand-in for MagicIndicator: what a MagicIndicator holds and tells of page changes.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    /** Called once the indicator holds this navigator. */
    void onAttachToMagicIndicator();

    void onPageSelected(int position);
}
