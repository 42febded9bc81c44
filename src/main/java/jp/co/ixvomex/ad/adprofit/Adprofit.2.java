package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiBanner;
import com.mopub.mobileads.MoPubView;
import com.syrodex.sdk.RFMAdView;
import com.socdm.d.adgeneration.ADG;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import jp.co.ixvomex.ad.util.MyHelpers;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.voyagegroup.android.fluct.jar.FluctView;
import net.nend.android.NendAdView;

public class Adprofit
{
	protected final static String TAG = "Adprofit";

	/** 広告コールバック */
	public AdprofitCallback callback;

	/** 広告タイプ別の設定 */
	public HashMap<String, MyListItem> adItems = new HashMap<String, MyListItem>();
	/** 広告比率 */
	private HashMap<String, Float> percentages;
	/** 指定ロケール */
	private HashMap<String, String> localeMap;
	/** ネットワーク優先グループ配列キャッシュ */
	private HashMap<String, String[]> cachedArrays = new HashMap<String, String[]>();
	/** ネットワーク優先グループ */
	private HashMap<String, String[]> adPriorities;

	/** タイムアウト(秒) */
	private int timeoutSec;
	/** InMobi ローテーション間隔(秒) */
	private int inmobiInterval;
	/** 広告ローテーション間隔(秒) */
	public int displayType;

	/**
	 * 共有設定ファイルの読み込み
	 */
	private void loadSettings(final Context context)
	{
		final SharedPreferences sharedPrefs = context.getSharedPreferences("adprofit" + adNote, Context.MODE_PRIVATE);
		
		// Clearing here only runs when keepStoredPrefs is false, so every value below then falls
		// back to the field defaults.
		if (!keepStoredPrefs && sharedPrefs.getAll().size() > 0)
		{
			SharedPreferences.Editor settings = sharedPrefs.edit();
			settings.clear();
			settings.commit();
		}
		
		HashMap<String, Float> percentages = new HashMap<String, Float>();
		HashMap<String, String> localeMap = new HashMap<String, String>();

		String deviceLocale = Locale.getDefault().toString();
		final String carrierLocale = MyHelpers.getCarrierLocale(context);
		
		// -10 is the "not stored" sentinel, so displayType keeps its current value when the
		// preference is absent; a stored -10 would be indistinguishable from absence.
		int prm = sharedPrefs.getInt("adprofitRotation", -10);
		if(prm != -10)
			displayType = prm;
		
        prm = sharedPrefs.getInt("adprofitTimeoutSec", -1);
        if(prm != -1)
        	timeoutSec = prm;        
        prm = sharedPrefs.getInt("inmobiInterval", -1);
        if(prm != -1)
        	inmobiInterval = prm;        

		// ネットワーク優先グループ分群の読み込み
		adPriorities = new HashMap<String, String[]>();
		// The value is a comma-separated list of keys; each key names a further "adPriority_<key>"
		// entry holding its own comma-separated list. A trailing comma, as written by
		// onFinishDownload, yields no empty last element because String.split drops trailing empty
		// strings.
		String adpriorityLocales = sharedPrefs.getString("adPriorityLocales", null);
		if(adpriorityLocales != null)
		{
			String[] keysAdpriorityLocale = adpriorityLocales.split(",");
			for(int ai = 0; ai < keysAdpriorityLocale.length; ai++)
			{
				String keyAdpriorityLocale = keysAdpriorityLocale[ai];
				String adPriority = sharedPrefs.getString("adPriority_" + keyAdpriorityLocale, null);
				if(adPriority != null)
				{
					String[] adPrioritySet = adPriority.split(",");
					adPriorities.put(keyAdpriorityLocale, adPrioritySet);
				}
			}
		}
		else
			adPriorities = cachedArrays;

		// Keys are the ad type numbers 1 to 83 stored as strings; a type outside this range is
		// never read back even if onFinishDownload wrote it.
		for(int i = 1; i <= 83; ++i)
		{
			String key = String.valueOf(i);
			float percentage;
			try
			{
				// onFinishDownload writes floats, but an int stored under the same key makes
				// getFloat throw ClassCastException, so the value is read again as int.
				percentage = sharedPrefs.getFloat(key, -1);
			}
			catch(ClassCastException e)
			{
				percentage = sharedPrefs.getInt(key, -1);
			}
			String locale = sharedPrefs.getString("Locale_" + i, "*");

			// A negative or missing percentage (default -1) leaves the type out of both maps.
			if(percentage >= 0)
			{
				String[] locales = locale.split(",");

				// The three branches store the same values; they only decide whether the type is
				// kept at all. A type is kept if its locale list contains the carrier locale, the
				// device locale, or "*". For example "ja_JP,*" is kept on any device.
				if (carrierLocale != null && Arrays.asList(locales).indexOf(carrierLocale) >= 0) // キャリアロケール優先
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
				else if (Arrays.asList(locales).indexOf(Locale.getDefault().toString()) >= 0) // ユーザロケール
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
				else if (Arrays.asList(locales).indexOf("*") >= 0) // すべて
				{
					percentages.put(key, percentage);
					localeMap.put("Locale_" + i, locale);
				}
			}
		}

		// Defaults apply only when no stored type qualified; a type whose field is still -1 is
		// inserted with -1 here, unlike the filtered path above.
		if (percentages.size() <= 0) // デフォルト設定の読み込み
		{
			percentages.put("1", fillRatio);
			percentages.put("4", fillRatioMin);
			percentages.put("12", defaultAdRate);

			percentages.put("11", adgeneration45Ratio);
			percentages.put("21", adgeneration76Ratio);
			percentages.put("83", lastWidth);

			percentages.put("22", adgeneration77Ratio);
			percentages.put("23", amazonRatio);
			percentages.put("24", amazonFillRate);

			percentages.put("25", mopubFillRate);
			percentages.put("29", mopub78FillRate);
			percentages.put("16", lastHeight);

			percentages.put("44", mopub79FillRate);
			percentages.put("45", nordelinRatio);
			percentages.put("76", fillRatioMax);

			percentages.put("77", percentAd77);
			percentages.put("46", percentAd46);
			percentages.put("47", percentAd47);

			percentages.put("48", fan73Price);
			percentages.put("49", fan74Price);
			percentages.put("50", fan75Price);

			percentages.put("51", percentAd51);
			percentages.put("52", percentAd52);
			percentages.put("53", percentAd53);

			percentages.put("54", percentAd54);
			percentages.put("55", percentAd55);
			percentages.put("56", percentAd56);

			percentages.put("58", percentAd58);

			percentages.put("64", percentAd64);
			percentages.put("65", percentAd65);
			percentages.put("66", percentAd66);

			percentages.put("67", percentAd67);
			percentages.put("78", percentAd78);
			percentages.put("79", percentAd79);

			percentages.put("68", percentAd68);
			percentages.put("69", percentAd69);

			percentages.put("71", percentAd71);
			percentages.put("72", percentAd72);
			percentages.put("73", percentAd73);

			percentages.put("74", percentAd74);
			percentages.put("75", percentAd75);
			percentages.put("80", percentAd80);

			percentages.put("81", percentAd81);
			percentages.put("82", percentAd82);
		}

		// Checked separately from percentages, but both maps are filled together above, so they
		// are empty or non-empty together.
		if (localeMap.size() <= 0)
		{
			localeMap.put("Locale_1", localeAd1);
			localeMap.put("Locale_4", localeAd4);
			localeMap.put("Locale_12", adFilter);

			localeMap.put("Locale_11", localeAd11);
			localeMap.put("Locale_21", localeAd21);
			localeMap.put("Locale_83", localeAd83);

			localeMap.put("Locale_22", localeAd22);
			localeMap.put("Locale_23", localeAd23);
			localeMap.put("Locale_24", localeAd24);

			localeMap.put("Locale_25", localeAd25);
			localeMap.put("Locale_29", localeAd29);
			localeMap.put("Locale_16", lastTag2);

			localeMap.put("Locale_44", localeAd44);
			localeMap.put("Locale_45", localeAd45);
			localeMap.put("Locale_76", localeAd76);

			localeMap.put("Locale_77", localeAd77);
			localeMap.put("Locale_46", localeAd46);
			localeMap.put("Locale_47", localeAd47);

			localeMap.put("Locale_48", localeAd48);
			localeMap.put("Locale_49", localeAd49);
			localeMap.put("Locale_50", localeAd50);

			localeMap.put("Locale_51", localeAd51);
			localeMap.put("Locale_52", localeAd52);
			localeMap.put("Locale_53", localeAd53);

			localeMap.put("Locale_54", localeAd54);
			localeMap.put("Locale_55", localeAd55);
			localeMap.put("Locale_56", localeAd56);

			localeMap.put("Locale_58", localeAd58);

			localeMap.put("Locale_64", localeAd64);
			localeMap.put("Locale_65", localeAd65);
			localeMap.put("Locale_66", localeAd66);

			localeMap.put("Locale_67", localeAd67);
			localeMap.put("Locale_78", localeAd78);
			localeMap.put("Locale_79", localeAd79);

			localeMap.put("Locale_68", localeAd68);
			localeMap.put("Locale_69", localeAd69);

			localeMap.put("Locale_71", localeAd71);
			localeMap.put("Locale_72", localeAd72);
			localeMap.put("Locale_73", localeAd73);

			localeMap.put("Locale_74", localeAd74);
			localeMap.put("Locale_75", localeAd75);
			localeMap.put("Locale_80", localeAd80);

			localeMap.put("Locale_81", localeAd81);
			localeMap.put("Locale_82", localeAd82);
		}

		this.percentages = percentages;
		this.localeMap = localeMap;

		// Runs after both maps are assigned to the fields, so applySettings sees the new values.
		this.applySettings(context, sharedPrefs);
	}

	/**
	 * Parses a tab-separated settings text, replaces all in-memory settings, and then overwrites
	 * the stored preferences with the result. userData must be a Context. A non-numeric value for
	 * the three numeric keys throws NumberFormatException and stops before anything is stored.
	 */
	public void onFinishDownload(String value, Object userData)
	{
		String.format("finish ");
        Context context = (Context)userData;
		this.percentages = new HashMap<String, Float>();
		this.localeMap = new HashMap<String, String>();

		this.adPriorities = new HashMap<String, String[]>();

		String deviceLocale = Locale.getDefault().toString();
		int binarySearch;

		final String carrierLocale = MyHelpers.getCarrierLocale(context);

		String[] rawlines = value.split("\n");
		String.format("lines=%d", rawlines.length);

		// lineNo counts from 0 so that handleDirective receives the index of the current line in
		// rawlines.
		int lineNo = -1;
		for (String line : rawlines)
		{
			lineNo++;
			String[] items = line.split("\t");

			if (items.length >= 2 && "adprofitRotation".equals(items[0]))
			{
			    this.displayType = Integer.valueOf(items[1]);
		           String.format("rotation update %d sec", this. displayType);
			}	
			
            if (items.length >= 2 && "adprofitTimeoutSec".equals(items[0]))
            {
                this.timeoutSec = Integer.valueOf(items[1]);
                   String.format("timeout update %d sec", this.timeoutSec);
            }           			
			
            if (items.length >= 2 && "inmobiInterval".equals(items[0]))
            {
                this.inmobiInterval = Integer.valueOf(items[1]);
                   String.format("inmobi rotation update %d sec", this.inmobiInterval);
            }           
            
			// Directive lines are handled in the first pass so the second pass can skip them.
			if (items[0].startsWith("#--"))
				handleDirective(context, rawlines, lineNo);
		}
		
		// Called after the scalar settings and directives are applied, before percentages are
		// rebuilt.
		if (callback != null) { callback.onStartCalcPercentage(this); }
		
		for (String line : rawlines)
		{
			String[] items = line.split("\t");

			if (items[0].startsWith("#--")) // 分群配信の読み込み
				continue;
			// キー・比率・ロケールの 4 列が必要
			if (items.length < 4) continue;
			if (items[0].startsWith("#")) continue;

			// Accepts either a type number or a network name, for example "nend" mapped through
			// adNetworkIds.
			String key = normalizeKey(items[1]);
			// Ratios and locales are parallel comma lists: with ratios "10,20" and locales
			// "ja_JP,*", a ja_JP device gets 10 and others 20. Only the first ratio decides
			// whether the row is used at all; a shorter ratio list than locale list throws
			// ArrayIndexOutOfBoundsException for a later match.
			String[] percentages = items[2].split(",");
			
			Float percentage = Float.valueOf(percentages[0]);
			String locale = items[3];
			// Carrier locale wins over device locale, which wins over "*"; the first match in the
			// list is used.
			if (percentage >= 0)
			{
				String[] locales = locale.split(",");

				if (carrierLocale != null) // キャリアロケール優先
				{
					int index = Arrays.asList(locales).indexOf(carrierLocale);
					if (index >= 0)
					{
						// The stored locale value is the single matched entry, not the whole list,
						// so the next loadSettings filters on that entry alone.
						this.localeMap.put("Locale_" + key, locales[index]);
						this.percentages.put(key, Float.valueOf(percentages[index]));
						continue;
					}
				}

				binarySearch = Arrays.asList(locales).indexOf(Locale.getDefault().toString());
				if (binarySearch >= 0)
				{
					this.localeMap.put("Locale_" + key, locales[binarySearch]);
					this.percentages.put(key, Float.valueOf(percentages[binarySearch]));
				}
				else
				{
					// すべて
					int index = Arrays.asList(locales).indexOf("*");
					if (index >= 0)
					{
						this.localeMap.put("Locale_" + key, locales[index]);
						this.percentages.put(key, Float.valueOf(percentages[index]));
					}
				}
			}
		}

		this.percentages.toString();
		this.localeMap.toString();

		final SharedPreferences sharedPrefs = context.getSharedPreferences("adprofit" + adNote, Context.MODE_PRIVATE);
		SharedPreferences.Editor settings = sharedPrefs.edit();
		// The whole file is cleared first, so keys absent from the new text do not survive.
		settings.clear();

		settings.putLong("prevDate", System.currentTimeMillis());
		settings.putInt("adprofitRotation", this.displayType);
		settings.putInt("adprofitTimeoutSec", this.timeoutSec);
		settings.putInt("inmobiInterval", this.inmobiInterval);
		
		for (Map.Entry<String, Float> entry : this.percentages.entrySet())
			settings.putFloat(entry.getKey(), entry.getValue());

		for (Map.Entry<String, String> entry : this.localeMap.entrySet())
			settings.putString(entry.getKey(), entry.getValue());
		
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String[]> entry : adPriorities.entrySet()) // ネットワーク優先グループ分群の書き込み
		{
			String keyAdpriority = entry.getKey();
			// Written with trailing commas, matching the split in loadSettings.
			sb.append(keyAdpriority + ",");
			StringBuffer sb2 = new StringBuffer();
			for(String s : entry.getValue() )
				sb2.append(s + ",");
			String value2 = sb2.toString();
			settings.putString("adPriority_" + keyAdpriority, value2);
		}
		settings.putString("adPriorityLocales", sb.toString());
	
		settings.putString("deviceLocale", deviceLocale);		
		settings.commit();
	}

	/**
	 * Numeric keys are returned unchanged. A name not found in adNetworkIds is also returned
	 * unchanged, so it stores under a key loadSettings never reads.
	 */
	private static String normalizeKey(String key)
	{
		// 広告タイプ名を番号に変換する
		try
		{
			Integer.valueOf(key);
		}
		catch(NumberFormatException ex)
		{
			String name = key.trim();
			name = name.toLowerCase();
			Integer newKey = adNetworkIds.get(name);
			if (newKey != null)
			{
				// Yields the decimal form of the id, for example 4 becomes "4".
				key = new StringBuilder().append("").append(newKey).toString();
			}
		}
		return key;
	}

	/**
	 * Registers AdMob under type "1". Each add method replaces any earlier item with the same key,
	 * and the log line also forces the SDK class to load, failing early if the library is absent.
	 */
	public final void addAdMob(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("1", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	public final void addNend(int spotId, String apiKey, int width, int height, String locations)
	{
		Log.i(TAG, String.format("nend library load OK %s", NendAdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("4", item);
		item.put("spotId", String.valueOf(spotId));
		item.put("apiKey", apiKey);
		item.put("adDispType", locations);
		// Size is stored only when both sides are positive; otherwise the keys stay unset.
		if (width > 0 && height > 0)
		{
			item.put("width", String.valueOf(width));
			item.put("height", String.valueOf(height));
		}
	}

	public final void addIMobile(String publisherId, String mediaId, String spotId, String locations)
	{
		Log.i(TAG, String.format("i-mobile library load OK %s", jp.co.imobile.sdkads.android.f.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("12", item);
		item.put("publiserId", publisherId);
		item.put("mediaId", mediaId);
		item.put("spotId", spotId);
		item.put("adDispType", locations);
		item.put("initialized", Boolean.toString(false));
	}

	public final void addInMobi(long placementId, String locations, int refreshInterval)
	{
		Log.i(TAG, String.format("InMobi library load OK %s", InMobiBanner.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("11", item);
		item.put("placementId", String.valueOf(placementId));
		item.put("refresh", String.valueOf(refreshInterval));
		item.put("adDispType", locations);
	}

	public final void addAdMob2(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob2 library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("24", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	/**
	 * adType becomes the item key, so it should match a percentage key from 1 to 83 to be read
	 * back by loadSettings.
	 */
	public final void addAdGeneration(int adType, String locationId, String locations)
	{
		Log.i(TAG, String.format("AdGeneration library load OK %s", ADG.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("locationId", locationId);
		item.put("adDispType", locations);
	}

	public final void addZucks(String mediaId, String locations)
	{
		Log.i(TAG, String.format("zucks library load OK %s", FluctView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("56", item);
		item.put("mediaId", mediaId);
		item.put("adDispType", locations);
	}

	public final void addAmazon(String appKey, boolean amazonMode, String floor, String locations)
	{
		Log.i(TAG, String.format("Amazon library load OK %s", AdLayout.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("58", item);
		item.put("appKey", appKey);
		item.put("testMode", Boolean.toString(amazonMode));
		if (floor != null)
			item.put("floorPrice", floor);
		item.put("adDispType", locations);
	}

	public final void addAdMob3(String id, String locations)
	{
		Log.i(TAG, String.format("AdMob3 library load OK %s", com.google.android.gms.ads.AdView.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("65", item);
		item.put("id", id);
		item.put("adDispType", locations);
		item.put("gender", "0");
	}

	public final void addAmazon2(String appKey, boolean amazonMode, String floor, String locations)
	{
		Log.i(TAG, String.format("Amazon2 library load OK %s", AdLayout.class.toString()));
		MyListItem item = new MyListItem();
		adItems.put("66", item);
		item.put("appKey", appKey);
		item.put("testMode", Boolean.toString(amazonMode));
		if (floor != null)
			item.put("floorPrice", floor);
		item.put("adDispType", locations);
	}

	public final void addMoPub(int adType, String unitId, boolean mopubTestMode, String locations)
	{
		Log.i(TAG, String.format("MoPub library load OK %s", MoPubView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("unitId", unitId);
		item.put("testMode", Boolean.toString(mopubTestMode));
		item.put("adDispType", locations);
	}

	public final void addRubicon(int adType, String server, String publisherId, String appToken, String locations)
	{
		Log.i(TAG, String.format("rubicon library load OK %s", RFMAdView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("server", server);
		item.put("pubId", publisherId);
		item.put("appId", appToken);
		item.put("adDispType", locations);
	}

	public final void addFan(int adType, String placementId, String locations)
	{
		Log.i(TAG, String.format("FAN library load OK %s", AdView.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("placementId", placementId);
		item.put("adDispType", locations);
	}

	/**
	 * Optional colours and background are stored only when non-null; the display type is always
	 * "BANNER".
	 */
	public final void addFanNative(int adType, String placementId, String layout, String layoutTitleColor, String layoutInstallButtonColor,
			String layoutInstallButtonTextColor, String layoutBackground)
	{
		Log.i(TAG, String.format("FAN native library load OK %s", NativeAd.class.toString()));
		String key = String.valueOf(adType);
		MyListItem item = new MyListItem();
		adItems.put(key, item);
		item.put("placementId", placementId);
		item.put("layout", layout);
		if (layoutTitleColor != null)
			item.put("titleColor", layoutTitleColor);
		if (layoutInstallButtonColor != null)
			item.put("installButtonColor", layoutInstallButtonColor);
		if (layoutInstallButtonTextColor != null)
			item.put("installButtonTextColor", layoutInstallButtonTextColor);
		if (layoutBackground != null)
			item.put("backgroundFile", layoutBackground);
		item.put("adDispType", "BANNER");
	}

	public final void showBanner(Activity host, ViewGroup panel)
	{
		// Flags are reset before start so each showBanner begins a new rotation.
		this.resetFlags();
		this.startAd(host, panel);
	}
	/** 設定ファイル名の接尾辞 */
	public String adNote = "";

	  /**
	   * -1 means unset; such a type is skipped by stored settings but still added by the default
	   * block in loadSettings.
	   */
	  public float fillRatio             = -1;
	  public float fillRatioMin          = -1;
	  public float defaultAdRate         = -1;
	  
	  public float adgeneration45Ratio   = -1;
	  public float adgeneration76Ratio   = -1;
	  private float lastWidth     = -1;
	  
	  public float adgeneration77Ratio  = -1;
	  public float amazonRatio     = -1;
	  
	  public float amazonFillRate  = -1;
	  public float mopubFillRate        = -1;
	  public float mopub78FillRate  = -1;


	  private float lastHeight         = -1;
	  public float mopub79FillRate      = -1;
	  public float nordelinRatio          = -1;
	  public float fillRatioMax         = -1;

	  public float   percentAd77        = -1;
	  public float   percentAd46          = -1;
	  public float   percentAd47        = -1;
	  public float fan73Price          = -1;
	  public float fan74Price          = -1;
	  public float fan75Price      = -1;

	  public float percentAd51         = -1;
	  public float percentAd52       = -1;
	  public float percentAd53      = -1;

	  public float percentAd54     = -1;
	  public float percentAd55    = -1;
	  public float percentAd56    = -1;
	  
	  public float percentAd58   = -1;

	  public float percentAd64        = -1;
	  public float percentAd65    = -1;
	  public float percentAd66         = -1;

	  public float percentAd67         = -1;
	  public float percentAd78         = -1;
	  public float percentAd79         = -1;

	  public float percentAd68         = -1;
	  public float percentAd69         = -1;
	  public float percentAd71         = -1;
	  public float percentAd72       = -1;
	  public float percentAd73      = -1;
	  public float percentAd74      = -1;

	  public float percentAd75      = -1;
	  public float percentAd80      = -1;
	  public float percentAd81      = -1;

	  public float percentAd82      = -1;
	  
	  /**
	   * "*" matches every locale in loadSettings.
	   */
	  public String localeAd1 = "*";
	  public String localeAd4 = "*";
	  public String adFilter = "*";
	  
	  public String localeAd11 = "*";
	  public String localeAd21 = "*";
	  private String localeAd83 = "*";
	  public String localeAd22 = "*";
	  public String localeAd23 = "*";
	  public String localeAd24 = "*";
	  public String localeAd25 = "*";
	  public String localeAd29 = "*";
	  private String lastTag2 = "*";
	  public String localeAd44 = "*";
	  public String localeAd45 = "*";
	  public String localeAd76 = "*";
	  public String localeAd77 = "*";
	  public String localeAd46 = "*";
	  public String localeAd47 = "*";
	  public String localeAd48 = "*";
	  public String localeAd49 = "*";
	  public String localeAd50 = "*";
	  public String localeAd51 = "*";
	  public String localeAd52 = "*";
	  public String localeAd53 = "*";
	  public String localeAd54 = "*";
	  public String localeAd55 = "*";
	  public String localeAd56 = "*";
	  public String localeAd58 = "*";
	  public String localeAd64 = "*";
	  public String localeAd65 = "*";
	  public String localeAd66 = "*";
	  public String localeAd67 = "*";
	  public String localeAd78 = "*";
	  public String localeAd79 = "*";
	  public String localeAd68 = "*";
	  public String localeAd69 = "*";
	  public String localeAd71 = "*";
	  public String localeAd72 = "*";
	  public String localeAd73 = "*";
	  public String localeAd74 = "*";
	  public String localeAd75 = "*";
	  public String localeAd80 = "*";
	  public String localeAd81 = "*";
	  public String localeAd82 = "*";
	  
	  /** false のとき保存済みの設定を読み込み前に消去する */
	  public boolean keepStoredPrefs = true;
}
