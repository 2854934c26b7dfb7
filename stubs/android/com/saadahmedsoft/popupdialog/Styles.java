// Stand-in for the PopupDialog library: the kinds of popup.
package com.saadahmedsoft.popupdialog;

public enum Styles {
    STANDARD,
    SUCCESS,
    FAILED
}
