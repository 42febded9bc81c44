package jp.co.ixvomex.pyramid1000;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
