/*
 * Holds a mutable global enabled flag and empty nested groups for analytics, wall and ranking
 * constants.
 */
package jp.co.ixvomex.common;

/**
 * 共通クラス
 *
 */
public abstract class Constant {

	public static boolean enabled = true;

	/**
	 * 分析に使う定数群
	 */
    public abstract class Analyze {

    }

    public static class Wall
    {
    }
    /**
     * ランキング定数
     *
     */
    public abstract class Ranking {
    }
}
