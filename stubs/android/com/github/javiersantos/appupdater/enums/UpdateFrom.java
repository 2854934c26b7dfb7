// Stand-in for the AppUpdater library: where the update information comes from.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    JSON
}
