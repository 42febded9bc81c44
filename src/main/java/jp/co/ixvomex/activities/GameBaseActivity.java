/*
 * Game screen base adding default (0) and alternate (1) mode values.
 */
package jp.co.ixvomex.activities;

public class GameBaseActivity extends MyBaseActivity {
	protected int defaultMode = 0;
	protected int alternateMode = 1;
}
