// Stand-in for the Bangcle anti-cheat SDK: the kinds of risk it reports.
package com.bangcle.everisk.core;

public enum Type {
    GAME_PLUGIN, SPEED, MODIFY, EMULATOR
}
