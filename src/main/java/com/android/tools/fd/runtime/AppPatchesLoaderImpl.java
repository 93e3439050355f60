/*
 * Supplies a fixed list of fully qualified class names by overriding getPatchedClasses from
 * AbstractPatchesLoaderImpl; the class holds no state, and the list is the same on every call
 * regardless of order or timing.
 */
package com.android.tools.fd.runtime;

/**
 * Implementation of the AppPatchesLoader for app "org.ZALVEZA.ScrubDC".
 */
public class AppPatchesLoaderImpl extends AbstractPatchesLoaderImpl {
  /**
   * Returns the list of patched classes for this app.
   */
  @Override
  public String[] getPatchedClasses() {
    // A new array is built on each call, so a caller that changes its copy does not affect later
    // results. Nested and anonymous classes use the binary "$" form, such as Hub$3, which is what
    // Class.forName accepts. The entries are unsorted, and the trailing comma is legal Java.
    return new String[]{
      "org.ZALVEZA.ScrubDC.Models.PrivateMessage",
      "org.ZALVEZA.ScrubDC.Models.Hub$3",
      "org.ZALVEZA.ScrubDC.R$xml",
      "org.ZALVEZA.ScrubDC.Models.Hub$5",
      "org.ZALVEZA.ScrubDC.Models.PrivateMessage$3",
      "org.ZALVEZA.ScrubDC.Activity.SettingsActivity",
      "org.ZALVEZA.ScrubDC.Service.CoreService",
      "org.ZALVEZA.ScrubDC.Activity.HubsActivity",
      "org.ZALVEZA.ScrubDC.Utils.Constants",
      "org.ZALVEZA.ScrubDC.Models.Hub",
      "org.ZALVEZA.ScrubDC.R$styleable",
      "org.ZALVEZA.ScrubDC.Activity.HubsActivity$4",
      "org.ZALVEZA.ScrubDC.Activity.FavouritesActivity$2",
      "org.ZALVEZA.ScrubDC.Activity.HubsActivity$2",
      "org.ZALVEZA.ScrubDC.BuildConfig",
      "org.ZALVEZA.ScrubDC.R$string",
      "org.ZALVEZA.ScrubDC.Activity.FavouritesActivity$3",
      "org.ZALVEZA.ScrubDC.Activity.FavouritesActivity",
      "org.ZALVEZA.ScrubDC.Models.ConnectionThread",
      "org.ZALVEZA.ScrubDC.Utils.Util",
      "org.ZALVEZA.ScrubDC.Models.PrivateMessage$4",
      "org.ZALVEZA.ScrubDC.Broadcast.HubReceiver",
      "org.ZALVEZA.ScrubDC.Activity.HubsActivity$3",
      "org.ZALVEZA.ScrubDC.Models.Hub$2",
      "org.ZALVEZA.ScrubDC.Models.Hub$4",
      "org.ZALVEZA.ScrubDC.R$style",
      "org.ZALVEZA.ScrubDC.Models.Hub$6",
      "org.ZALVEZA.ScrubDC.Activity.NewFavouriteActivity",
      "org.ZALVEZA.ScrubDC.R",
      "org.ZALVEZA.ScrubDC.Models.Hub$7",
      "org.ZALVEZA.ScrubDC.Activity.FavouritesActivity$1",
    };
  }
}
