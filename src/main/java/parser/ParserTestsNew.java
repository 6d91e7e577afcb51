/*
 * Builds a table of expected numeric results for parser test statements, keyed by statement
 * number. storeStatements fills a 500-slot result array in order, and runStatements then pairs the
 * nth entry of the statement-number list with the nth result. The shared static map is null until
 * runStatements runs, so printTestExpr depends on that call having happened first. Slots that are
 * skipped or never written keep the filler value 700.0.
 */
package parser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

public class ParserTestsNew {

	/**
	 * Raw map with Integer keys (autoboxed statement numbers) and Double values in insertion
	 * order; it is null until runStatements assigns it.
	 */
	public static LinkedHashMap testOKReg;

	/**
	 * Run the statment test cases
	 * The Map links the nth test statement number to the nth
	 * expected result.
	 */
	public static void runStatements() {
		// Must run before the pairing loop. Without it the results array would still hold Java's
		// default 0.0 in every slot, not the stored values.
		storeStatements();
		// Each call makes a new map, so calling runStatements again drops the earlier pairings
		// instead of adding to them.
		testOKReg = new LinkedHashMap (regtestOK.length);

		for (int i=0;i<regtestOK.length;i++){
			// Pairs by position only. For example, regtestOK[0] = 1 maps to exprtestOK[0] = 6.0,
			// and regtestOK[1] = 2 maps to -7.0. A statement number that appears twice keeps its
			// first insertion position but takes the value paired with its later index. The list
			// must hold no more than 500 entries, or exprtestOK[i] throws
			// ArrayIndexOutOfBoundsException.
			testOKReg.put(regtestOK[i], exprtestOK[i]);
		}
	}

	/**
	 * Reads the shared map, so it throws NullPointerException if runStatements has not been called
	 * yet.
	 */
	public static void printTestExpr(){

		// get a Collection of the elements in the LinkedHashMap
		Set   mySet = testOKReg.keySet();
		// The key set and values collection are live views backed by testOKReg, and both iterate
		// in the same insertion order.
		Collection myCol = testOKReg.values();

		// create an iterator
		mySet.iterator();
		myCol.iterator();

	}


	/*
	 * Store statements and there associated expressed values
	 */
	// Array holding the test numerical results
	static double exprtestOK[] = new double [500];
	// Array holding the test statements that are valid
	static int regtestOK [] = {
		1, 2, 5, 8,
		15, 16, 17, 18, 19, 20, 21, 22, 23,
		27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
		50, 51, 53, 60, 61, 63, 64, 65, 66, 67, 68, /* normal */
		80, 81, 82, /* if */
		91, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104,  /* assignments */
		120, 121, 122, 123, 124, 125, 126, /* expressions */
		200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 
		213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, /* operators */ 
		299, 300, 301,
		350, 351, 352, 353, 354, /* logical */
		370, 371, 372, 373, 374, 375, 377, 378, 379, 380, 383, 384, 387, 388, /* code */
		601, 602, 603, 604, 605, 606, 607, 609, 610, 611, 613, 614, 615, 616, 617, 618, 619, 620,
		621, 622, 623, 624, 625, 626, 627, 628, /* absolute value */
		701, 702, 703, 704, 705, 706, 707, 709, 710, 711, 713, 714, 715, 716, 717, 718, 719, 720, 721, 725, 726, 727, 728,      /* brackets */
		801, 802, 803, 804, 805, 806, 807, 808, 809, 810, 811, 812, 813, 814, 815, 816, 817, 818, 819, 845, 846, 847, 848, 853, 854, 855, 856, 860, 861, 862, /* automatic pedmas */
		901, 902, 903, 904, 905, 906, 907, 911, 912, 913, 914, 915, 916, 917, 918, 919, 920, 921, 922, 923, 923, 924, 925, 926, 927, /* real brackets */ 
		940, 941, 942, 943, 944, 945, 946, 947, 948, 949, 950, 951, 952, 953, 954, 955, 956,	/* unary operators */
		961, 962, 963, 964, 965, 966, 967, 968, 969, 970, 971, 972,                    	   /* nesting */
		1003, 1004, 1005, 1006,      	 /* code blocks with {} */
		1200, 1201, 1202, 1203, 1204, 1205, 1206, /* whitespace */
		1504,   /* relative real operator accuracy */
		1505,   /* implicit multiplication */
		1506,
		1507
	};

	/**
	 * Writes results strictly in array order, so inserting or removing one assignment shifts every
	 * later result onto a different statement number.
	 */
	static void storeStatements() {

		// Write cursor into exprtestOK; each i++ either stores a value or leaves a slot unchanged.
		int i=0;

		// every result starts out as 700.0
		for (int cpt =0; cpt < exprtestOK.length; cpt++) {
			// Every slot is reset to 700.0 on each call, so any slot the sequence below skips
			// holds 700.0, not a result left from an earlier run.
			exprtestOK[cpt] = 700.0;
		}

		// End of line ok
		exprtestOK [i++] = 6.0;
		exprtestOK [i++] = -7.0;
		exprtestOK [i++] = 9.0;
		exprtestOK [i++] = 2.0;
		exprtestOK [i++] = 0.0;
		// Scientific notation for 4294642.0.
		exprtestOK [i++] = 4.294642E06;
		exprtestOK [i++] = -9.0;

		// Comments
		exprtestOK [i++] = 117.0;

		// Free form white space
		exprtestOK [i++] = 500.0;
		// The int literal 105 is widened to the double 105.0 on assignment.
		exprtestOK [i++] = 105;
		exprtestOK [i++] = 105.525;

		// Expressed in hexadecimals
		exprtestOK [i++] = 9.8;
		exprtestOK [i++] = 1.775;
		exprtestOK [i++] = 7.2;
		exprtestOK [i++] = 1.5;

		// Expressed in octal
		exprtestOK [i++] = 7.0;
		exprtestOK [i++] = 0.893;
		exprtestOK [i++] = 0.925;

		// Expressed in binary
		exprtestOK [i++] = 9.0;
		exprtestOK [i++] = 11.0;

		// Expressed in real mode
		exprtestOK [i++] = 5.7;
		exprtestOK [i++] = 2.7E-5;
		exprtestOK [i++] = 270000.0;
		exprtestOK [i++] = 70000.0;
		exprtestOK [i++] = 70000.0;
		exprtestOK [i++] = 7.0E-5;
		// The literal keeps double rounding residue. It is a different double from the one written
		// as -0.97.
		exprtestOK [i++] = -0.9700000000000002;

		// Accuracy of an expression
		exprtestOK [i++] = 32600.567;

		// Normal files with error
		exprtestOK [i++] = 0.09;

		// Normal files without error
		// Menu commands
		exprtestOK [i++] = 0.0;
		exprtestOK [i++] = 1.0;

		// Multiple instances of the same variable
		exprtestOK [i++] = 700000.0;

		// Concatenated commands
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 18.0;
		exprtestOK [i++] = 18.0;
		exprtestOK [i++] = -32.0;
		exprtestOK [i++] = 4.0;
		// The same residue-bearing value appears again among the assignment and expression results
		// below.
		exprtestOK [i++] = -24.799999999999997;
		exprtestOK [i++] = 2.0;
		exprtestOK [i++] = 4.0;

		// The if statement
		exprtestOK [i++] = 1.0;
		exprtestOK [i++] = 210.0;
		exprtestOK [i++] = -2.0;

		// Assignment statements
		exprtestOK [i++] = -2.0;
		exprtestOK [i++] = 4.0;
		exprtestOK [i++] = 1.0;
		exprtestOK [i++] = 3.0;
		exprtestOK [i++] = -6.0;
		exprtestOK [i++] = -3.0;
		exprtestOK [i++] = -4221.0;
		exprtestOK [i++] = 33.0;
		exprtestOK [i++] = 50.0;
		exprtestOK [i++] = 804.0;
		exprtestOK [i++] = 205.0;
		exprtestOK [i++] = 182.0;
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = -24.799999999999997;
		exprtestOK [i++] = -32.0;
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 1.0;
		exprtestOK [i++] = 4.0;
		exprtestOK [i++] = 6.0;
		exprtestOK [i++] = 7.0;
		exprtestOK [i++] = 9.0;
		exprtestOK [i++] = 9.0;
		exprtestOK [i++] = 10.0;
		exprtestOK [i++] = 13.0;
		exprtestOK [i++] = 14.0;
		exprtestOK [i++] = 17.0;
		exprtestOK [i++] = 19.0;
		exprtestOK [i++] = 5.0;
		exprtestOK [i++] = 55.0;
		exprtestOK [i++] = 66.0;
		exprtestOK [i++] = 45.0;
		exprtestOK [i++] = 12.0;
		exprtestOK [i++] = 166.0;
		exprtestOK [i++] = 66.0;
		exprtestOK [i++] = 166.0;
		exprtestOK [i++] = 667.0;
		exprtestOK [i++] = 667.0;
		exprtestOK [i++] = 999.0;
		exprtestOK [i++] = 999.0;
		exprtestOK [i++] = 9.0;
		exprtestOK [i++] = 10.0;
		exprtestOK [i++] = 9.0;

		//check for number stability (from .1 to .00000000000000001)
		i++;i++;i++;i++;i++;i++;i++;i++;i++;

		// Loop statements
		exprtestOK [i++] = 20.0;
		// The nine bare increments just before this leave nine consecutive slots at 700.0, so this
		// value lands nine positions further on.
		exprtestOK [i++] = 13.0;
		// Skips one slot, leaving it at 700.0 and moving every following result along by one.
		i++;
		exprtestOK [i++] = 0.0;
		// Another skipped slot that keeps the filler value.
		i++;
		exprtestOK [i++] = 4.0;
		exprtestOK [i++] = 9.0;
		// This and the next increment skip two slots together.
		i++;
		i++;
		// with B=C*2 inside while
		exprtestOK [i++] = 20.0;
		exprtestOK [i++] = 0.0;
		// with assignment !!
		// with ++
		exprtestOK [i++] = 15.0;
		exprtestOK [i++] = 7.0;
		exprtestOK [i++] = 5.0;
		// early while test
		exprtestOK [i++] = 22.5;

		// The expression rule
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = -32.0;
		exprtestOK [i++] = 4.175438596491228;
		// Stored as the IEEE infinity constant, because no finite double literal can express an
		// infinite result.
		exprtestOK [i++] = Double.POSITIVE_INFINITY;
		exprtestOK [i++] = 2.75;
		exprtestOK [i++] = 4.175438596491228;
		exprtestOK [i++] = 1.5;
		exprtestOK [i++] = 215.;
		exprtestOK [i++] = -2.1333333333333333;
		exprtestOK [i++] = -2.7142857142857144;
		exprtestOK [i++] = 4.175438596491228;
		exprtestOK [i++] = 0.9696969696969697;
		exprtestOK [i++] = 3.526315789473684;
		exprtestOK [i++] = -6.090909090909091;
		exprtestOK [i++] = -3.090909090909091;
		exprtestOK [i++] = -4221.0;
		exprtestOK [i++] = 33.5;
		exprtestOK [i++] = 50.25;
		exprtestOK [i++] = 804.0;
		exprtestOK [i++] = 205.0;
		exprtestOK [i++] = 182.0;
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = -24.799999999999997;
		exprtestOK [i++] = -32.0;

		exprtestOK [i++] = -22.5;
		exprtestOK [i++] = -22.5;
		exprtestOK [i++] = -8.0;
		exprtestOK [i++] = 1.8245614035087718;
		// Negative counterpart of the infinite result above, again stored through the Double
		// constant.
		exprtestOK [i++] = Double.NEGATIVE_INFINITY;
		exprtestOK [i++] = 1.25;
		exprtestOK [i++] = 1.8245614035087718;
		exprtestOK [i++] = -1.5;
		// The literal "215." is a valid double literal with an empty fraction and equals 215.0.
		exprtestOK [i++] = -215.;
		exprtestOK [i++] = 2.1333333333333333;
		exprtestOK [i++] = 8.714285714285715;
		exprtestOK [i++] = 1.8245614035087718;
		exprtestOK [i++] = 5.03030303030303;
		exprtestOK [i++] = -3.526315789473684;
		exprtestOK [i++] = 6.090909090909091;
		exprtestOK [i++] = 9.09090909090909;
		exprtestOK [i++] = -4221.0;
		exprtestOK [i++] = -33.5;
		exprtestOK [i++] = 50.25;
		exprtestOK [i++] = -22.5;
		exprtestOK [i++] = 22.5;
		exprtestOK [i++] = -27.200000000000003;
		exprtestOK [i++] = 48.0;


		// binary logical operators
		exprtestOK[i++] = -8.0;
		exprtestOK[i++] = 8.0;
		exprtestOK[i++] = -8.0;
		exprtestOK[i++] = 8.0;
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -1.0;
		exprtestOK[i++] = 17.0;
		exprtestOK[i++] = 1.0;

		// reversed operators
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -1.0;
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -1.0;
		exprtestOK[i++] = 17.0;
		exprtestOK[i++] = 1.0;
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -1.0;
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -17.0;
		exprtestOK[i++] = -17.0;

		// Code 
		//	*

		exprtestOK[i++] = 55.0;
		// *.
		exprtestOK[i++] = -55.;
		// *-
		exprtestOK[i++] = 55.;
		// */
		exprtestOK[i++] = -55.;
		// *+
		exprtestOK[i++] = -55.;

		//	+
		exprtestOK[i++] = 55.;
		// +.
		exprtestOK[i++] = -55.;
		// +-
		exprtestOK[i++] = 55.;
		// +/
		exprtestOK[i++] = -55.;

		// These two results follow the same alternating 55 / -55 pattern as the operator groups
		// above.
		exprtestOK[i++] = 55.;
		exprtestOK[i++] = -55.;

		// Normal files with no error
		// No conflict
		exprtestOK[i++] = 110.0;

		// Multiplication
		exprtestOK[i++] = 1321.;
		// Each of these integer-valued expectations is written as a double literal with a trailing
		// dot.
		exprtestOK[i++] = 1330.;
		exprtestOK[i++] = 1331.;
		exprtestOK[i++] = 1331.;
		exprtestOK[i++] = 122.;
		exprtestOK[i++] = 123.;
		exprtestOK[i++] = 127.;
		exprtestOK[i++] = 1338.;
		exprtestOK[i++] = 1339.;
		exprtestOK[i++] = 130.;
		exprtestOK[i++] = 131.;
		exprtestOK[i++] = 132.;
		exprtestOK[i++] = 133.;
		exprtestOK[i++] = 134.;
		exprtestOK[i++] = 1345.;
		exprtestOK[i++] = 136.;
		exprtestOK[i++] = 1347.;
		exprtestOK[i++] = 138.;
		exprtestOK[i++] = 1349.;
		exprtestOK[i++] = 1349.;
		exprtestOK[i++] = 140.;
		exprtestOK[i++] = 1351.;
		exprtestOK[i++] = 1352.;
		exprtestOK[i++] = 143.;

		// Division
		exprtestOK[i++] = 129.;
		exprtestOK[i++] = 130.;
		exprtestOK[i++] = 131.;
		exprtestOK[i++] = 132.;
		exprtestOK[i++] = 133.;
		exprtestOK[i++] = 134.;
		exprtestOK[i++] = 135.;
		exprtestOK[i++] = 1346.;
		exprtestOK[i++] = 137.;
		exprtestOK[i++] = 1348.;
		exprtestOK[i++] = 139.;
		exprtestOK[i++] = 140.;
		exprtestOK[i++] = 1351.;
		exprtestOK[i++] = 1352.;
		exprtestOK[i++] = 143.;

		// Combinations of the above operations
		exprtestOK[i++] = 8.0;
		// Entries here keep the order of the combination statements, even where two neighbouring
		// values are equal.
		exprtestOK[i++] = 99.;
		exprtestOK[i++] = 1555.;
		exprtestOK[i++] = 146.;
		exprtestOK[i++] = 1557.;
		exprtestOK[i++] = 148.;
		exprtestOK[i++] = 149.;
		exprtestOK[i++] = 150.;
		exprtestOK[i++] = 1561.;
		exprtestOK[i++] = 1562.;
		exprtestOK[i++] = 153.;
		exprtestOK[i++] = 153.;
		exprtestOK[i++] = 151.;
		exprtestOK[i++] = 1562.;

		// More tests
		exprtestOK[i++] = 2E39;
		// These magnitudes are outside float range but within double range, so the array type has
		// to stay double for them to be stored as written.
		exprtestOK[i++] = 2E-46;
		exprtestOK[i++] = -2E39;
		exprtestOK[i++] = -2E-47;

		// check (uminus) numbers again
		exprtestOK [i++] = 2.0;
		exprtestOK [i++] = -2.0;
		exprtestOK [i++] = 2.5;
		exprtestOK [i++] = -1.5;
		exprtestOK [i++] = -2.272727272727273;
		exprtestOK [i++] = -2.272727272727273;
		exprtestOK [i++] = 2.272727272727273;

		// The last four values written; every later slot up to 499 keeps 700.0.
		exprtestOK [i++] = -22.0;
		exprtestOK [i++] = 84.0;
		exprtestOK [i++] = -22.0;
		exprtestOK [i++] = 84.0;
	}

}
//=================================================================================================
//						End of File
//=================================================================================================
