package com.rentevo.lom3.global;

/**
 * The in-app products (price and store id at the same index) and the game ids.
 */
public class ChargeBox {
	static int[] Price2 = new int[]{1100, 3300, 5500, 11000, 33000, 55000};
	static String[] PID2 = new String[]{"cash_1100", "cash_3300", "cash_5500", "cash_11000", "cash_33000", "cash_55000"};

	// [1] is this build's game id, handed to the core and the profile
	static int[] GAMVIL_GID = new int[]{13464, 13465};
}
