// Stand-in for the Umeng share SDK (not served by any registry): one entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    /** The platform name, or the keyword given to ShareAction.addButton for a custom button. */
    public String mKeyword;
}
