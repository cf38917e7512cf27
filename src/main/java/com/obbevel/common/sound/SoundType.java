package com.obbevel.common.sound;

/**
 * The game sounds, in the order of SoundManager's SOUND_* numbers (ordinal == SOUND_* value).
 */
public enum SoundType {
    SOUND_STARTUP,
    SOUND_BLOW_ELEM,
    SOUND_APPEAR_NEW,
    SOUND_WIN,
    SOUND_GAME_OVER,
    SOUND_BALOON_SWASH,
    SOUND_BALOON_POPUP,
    SOUND_EAT_DOT,
    SOUND_EAT_CHARACTER,
    SOUND_GO,
    SOUND_GO3,
    SOUND_CLICK,
    SOUND_EAT_ALL
}
