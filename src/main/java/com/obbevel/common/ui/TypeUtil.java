/*
 * Static lookups between element Type values: ball, rock and bonus types to their alternate types,
 * ball types to integer indices and back, and a bonus membership test. The int conversions
 * round-trip only for BALL_0 to BALL_11; other types go to -1, which comes back as BALL_0.
 */
package com.obbevel.common.ui;

public class TypeUtil {
    public static Type getAlterType(Type elementType) {
        // Switching on an enum throws NullPointerException when elementType is null.
        switch (elementType) {
            case BALL_0:
                return Type.BALL_0_ALTER;
            case BALL_1:
                return Type.BALL_1_ALTER;
            case BALL_2:
                return Type.BALL_2_ALTER;
            case BALL_3:
                return Type.BALL_3_ALTER;
            case BALL_4:
                return Type.BALL_4_ALTER;
            case BALL_5:
                return Type.BALL_5_ALTER;
            case BALL_6:
                return Type.BALL_6_ALTER;
            case BALL_7:
                return Type.BALL_7_ALTER;
            case BALL_8:
                return Type.BALL_8_ALTER;
            case BALL_9:
                return Type.BALL_9_ALTER;
            case BALL_10:
                return Type.BALL_10_ALTER;
            case ROCK:
                return Type.ROCK_ALTER;
            case BONUS_0:
                return Type.BONUS_0_ALTER;
            case BONUS_1:
                return Type.BONUS_1_ALTER;
            case BONUS_2:
                return Type.BONUS_2_ALTER;
            case BONUS_3:
                return Type.BONUS_3_ALTER;

        }
        // Every type without its own case falls through to here, including BALL_11, BONUS_4 and
        // Type.EMPTY.
        return Type.BALL_11_ALTER;
    }

    public static int getElemIntType(Type type) {
        // Reference comparisons let null return -1 instead of throwing, like any other non-ball
        // type.
        if (type == Type.BALL_0)
            return 0;
        else if (type == Type.BALL_1)
            return 1;
        else if (type == Type.BALL_2)
            return 2;
        else if (type == Type.BALL_3)
            return 3;
        else if (type == Type.BALL_4)
            return 4;
        else if (type == Type.BALL_5)
            return 5;
        else if (type == Type.BALL_6)
            return 6;
        else if (type == Type.BALL_7)
            return 7;
        else if (type == Type.BALL_8)
            return 8;
        else if (type == Type.BALL_9)
            return 9;
        else if (type == Type.BALL_10)
            return 10;
        else if (type == Type.BALL_11)
            return 11;
        else return -1;
    }

    public static Type getElemType(int type) {
        // Any int outside 0 to 11 maps to BALL_0, so getElemType(getElemIntType(Type.ROCK)) gives
        // BALL_0, and a result of BALL_0 does not show whether the input was 0 or out of range.
        if (type == 0)
            return Type.BALL_0;
        else if (type == 1)
            return Type.BALL_1;
        else if (type == 2)
            return Type.BALL_2;
        else if (type == 3)
            return Type.BALL_3;
        else if (type == 4)
            return Type.BALL_4;
        else if (type == 5)
            return Type.BALL_5;
        else if (type == 6)
            return Type.BALL_6;
        else if (type == 7)
            return Type.BALL_7;
        else if (type == 8)
            return Type.BALL_8;
        else if (type == 9)
            return Type.BALL_9;
        else if (type == 10)
            return Type.BALL_10;
        else if (type == 11)
            return Type.BALL_11;
        else return Type.BALL_0;
    }

    public static boolean isBonusType(Type type) {
        // Covers BONUS_0 to BONUS_4; of these, only BONUS_0 to BONUS_3 have their own case in
        // getAlterType, so BONUS_4 gets BALL_11_ALTER there.
        return type == Type.BONUS_0 || type == Type.BONUS_1 || type == Type.BONUS_2 || type == Type.BONUS_3 || type == Type.BONUS_4;
    }
}
