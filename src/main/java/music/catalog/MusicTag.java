/*
 * Defines the catalog's tags, each tying a group (Charts, Global, Genres, Emotions or
 * Instruments), a name sent to the API and a label string resource. When the class loads, a static
 * block indexes every constant into a map keyed by group and API name. The Companion's resIdFor
 * reads that map to find a label and falls back to label_all when the key is missing. The
 * Companion also picks a Global tag's API name from a language code, and the static methods at the
 * end forward to the Companion.
 */
package music.catalog;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public enum MusicTag {
    Recommended("Charts", "recommended", LabelRes.tag_recommended),
    New("Charts", "newSongs", LabelRes.tag_new),
    Hot("Charts", "hotSongs", LabelRes.tag_hot),
    Popular("Charts", "popularSongs", LabelRes.tag_popular),
    Trending("Charts", "trending", LabelRes.tag_trending),
    Instrumental("Global", "Instrumental", LabelRes.tag_instrumental),
    Mandarin("Global", "Mandarin", LabelRes.tag_mandarin),
    Western("Global", "Western", LabelRes.tag_western),
    Latin("Global", "Latin", LabelRes.tag_latin),
    Korean("Global", "Korean", LabelRes.tag_korean),
    SoutheastAsian("Global", "Southeast Asian", LabelRes.tag_southeast_asian),
    Eurasian("Global", "Eurasian", LabelRes.tag_eurasian),
    MiddleEastern("Global", "Middle Eastern", LabelRes.tag_middle_eastern),
    Pop("Genres", "Pop", LabelRes.tag_pop),
    HipHop("Genres", "Hip Hop/Rap", LabelRes.tag_hip_hop),
    Rock("Genres", "Rock", LabelRes.tag_rock),
    Electronic("Genres", "Electronic", LabelRes.tag_electronic),
    Reggae("Genres", "Reggae", LabelRes.tag_reggae),
    Rnb("Genres", "R&B/Soul", LabelRes.tag_rnb_soul),
    Jazz("Genres", "Jazz", LabelRes.tag_jazz),
    Folk("Genres", "Folk", LabelRes.tag_folk),
    Punk("Genres", "Punk", LabelRes.tag_punk),
    Country("Genres", "Country", LabelRes.tag_country),
    Classical("Genres", "Classical", LabelRes.tag_classical),
    Dj("Genres", "DJ", LabelRes.tag_dj),
    Metal("Genres", "Metal", LabelRes.tag_metal),
    House("Genres", "House", LabelRes.tag_house),
    Dubstep("Genres", "Dubstep", LabelRes.tag_dubstep),
    DrumBass("Genres", "Drum&Bass", LabelRes.tag_drum_bass),
    Disco("Genres", "Disco", LabelRes.tag_disco),
    Soul("Genres", "Soul", LabelRes.tag_soul),
    Neo_Soul("Genres", "Neo Soul", LabelRes.tag_neo_soul),
    ChineseStyle("Genres", "Chinese Style", LabelRes.tag_chinese_style),
    ChineseOpera("Genres", "Chinese Opera", LabelRes.tag_chinese_opera),
    ChineseTradition("Genres", "Chinese Tradition", LabelRes.tag_chinese_tradition),
    ChineseQuyi("Genres", "Chinese Quyi", LabelRes.tag_chinese_quyi),
    EasyListening("Genres", "Easy Listening", LabelRes.tag_easy_listening),
    Mc("Genres", "MC", LabelRes.tag_mc),
    PopRock("Genres", "Pop Rock", LabelRes.tag_pop_rock),
    PopRap("Genres", "Pop Rap", LabelRes.tag_pop_rap),
    PopSoul("Genres", "Pop Soul", LabelRes.tag_pop_soul),
    PopPunk("Genres", "Pop Punk", LabelRes.tag_pop_punk),
    DancePop("Genres", "Dance Pop", LabelRes.tag_dance_pop),
    Edm("Genres", "EDM", LabelRes.tag_edm),
    Swing("Genres", "Swing", LabelRes.tag_swing),
    BigBand("Genres", "Big Band", LabelRes.tag_big_band),
    Trance("Genres", "Trance", LabelRes.tag_trance),
    Ambient("Genres", "Ambient", LabelRes.tag_ambient),
    Breakbeat("Genres", "Breakbeat", LabelRes.tag_breakbeat),
    Funk("Genres", "Funk", LabelRes.tag_funk),
    NeoFunk("Genres", "Neo Funk", LabelRes.tag_neo_funk),
    Sad("Emotions", "Sorrow/Sad", LabelRes.tag_sorrow_sad),
    Excited("Emotions", "Excited", LabelRes.tag_excited),
    Angry("Emotions", "Angry/Aggressive", LabelRes.tag_angry_aggressive),
    Happy("Emotions", "Happy", LabelRes.tag_happy),
    Inspirational("Emotions", "Inspirational/Hopeful", LabelRes.tag_inspirational_hopeful),
    Chill("Emotions", "Chill", LabelRes.tag_chill),
    Romantic("Emotions", "Romantic", LabelRes.tag_romantic),
    Melancholic("Emotions", "Sentimental/Melancholic/Lonely", LabelRes.tag_sentimental_melancholic_lonely),
    Calm("Emotions", "Calm/Relaxing", LabelRes.tag_calm_relaxing),
    Cute("Emotions", "Cute/Playful", LabelRes.tag_cute_playful),
    Energetic("Emotions", "Dynamic/Energetic", LabelRes.tag_dynamic_energetic),
    Funny("Emotions", "Funny", LabelRes.tag_funny),
    Healing("Emotions", "Healing", LabelRes.tag_healing),
    Miss("Emotions", "Miss", LabelRes.tag_miss),
    Mysterious("Emotions", "Mysterious", LabelRes.tag_mysterious),
    Weird("Emotions", "Weird", LabelRes.tag_weird),
    Groovy("Emotions", "Groovy/Funky", LabelRes.tag_groovy_funky),
    Nostalgic("Emotions", "Nostalgic/Memory", LabelRes.tag_nostalgic_memory),
    Dreamy("Emotions", "Dreamy/Ethereal", LabelRes.tag_dreamy_ethereal),
    Magnificent("Emotions", "Magnificent/Epic", LabelRes.tag_magnificent_epic),
    Brisk("Emotions", "Brisk/Carefree", LabelRes.tag_brisk_carefree),
    Warm("Emotions", "Warm/Kind", LabelRes.tag_warm_kind),
    Confident("Emotions", "Confident/Determined", LabelRes.tag_confident_determined),
    Lyrical("Emotions", "Lyrical/Ballad", LabelRes.tag_lyrical_ballad),
    Flute("Instruments", "Flute", LabelRes.tag_flute),
    Saxophone("Instruments", "Saxophone", LabelRes.tag_saxophone),
    Brass("Instruments", "Brass", LabelRes.tag_brass),
    Trumpet("Instruments", "Trumpet", LabelRes.tag_trumpet),
    Percussion("Instruments", "Percussion", LabelRes.tag_percussion),
    Drums("Instruments", "Drums", LabelRes.tag_drums),
    Keys("Instruments", "Keys", LabelRes.tag_keys),
    AcousticPiano("Instruments", "Acoustic_Piano", LabelRes.tag_acoustic_piano),
    ElectricPiano("Instruments", "Electric_Piano", LabelRes.tag_electric_piano),
    Organ("Instruments", "Organ", LabelRes.tag_organ),
    Strings("Instruments", "Strings", LabelRes.tag_strings),
    Violin("Instruments", "Violin", LabelRes.tag_violin),
    Cello("Instruments", "Cello", LabelRes.tag_cello),
    Bass("Instruments", "Bass", LabelRes.tag_bass),
    Guitar("Instruments", "Guitar", LabelRes.tag_guitar),
    AcousticGuitar("Instruments", "Acoustic_Guitar", LabelRes.tag_acoustic_guitar),
    ElectricGuitar("Instruments", "Electric_Guitar", LabelRes.tag_electric_guitar),
    CleanElectricGuitar("Instruments", "Clean_Electric_Guitar", LabelRes.tag_clean_electric_guitar),
    DistortedElectricGuitar("Instruments", "Distorted_Electric_Guitar", LabelRes.tag_distorted_electric_guitar),
    Synthesizers("Instruments", "Synthesizers", LabelRes.tag_synthesizers),
    Banjo("Instruments", "Banjo", LabelRes.tag_banjo),
    CongasBongos("Instruments", "Congas/Bongos", LabelRes.tag_congas_bongos),
    ;

    /**
     * The group this tag belongs to; it forms the first half of the tag's lookup key.
     */
    private final String category;
    /**
     * String resource id used to display the tag.
     */
    private final int labelRes;
    /**
     * Filled once by the static block below; keys look like "Genres:Pop".
     */
    private static final Map<String, Integer> lookup;
    /**
     * Value sent to the API, which can differ from the constant name: HipHop uses "Hip Hop/Rap"
     * and AcousticPiano uses "Acoustic_Piano", and lookups must use this value.
     */
    private final String apiName;
    /**
     * Must stay above the static block, because Java runs static initializers in source order and
     * the block reads this field through getEntries().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the lookup helpers; the single shared instance lives in the Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Shortcut for resIdFor with the group fixed to "Charts": "hotSongs" gives tag_hot, while
         * "Hot" (the constant name) misses and gives label_all.
         */
        public final int chartLabelRes(String type) {
            Intrinsics.checkNotNullParameter(type, "type");
            return resIdFor("Charts", type);
        }

        /**
         * Joins group and type with a colon and reads the static map, returning label_all on a
         * miss. For example, ("Genres", "R&B/Soul") builds "Genres:R&B/Soul" and returns
         * tag_rnb_soul, while ("Emotions", "R&B/Soul") finds nothing. Null arguments are rejected
         * before the lookup.
         */
        public final int resIdFor(String group, String type) {
            Intrinsics.checkNotNullParameter(group, "group");
            Intrinsics.checkNotNullParameter(type, "type");
            Integer resId = (Integer) getLookup().get(group + ":" + type);
            return resId != null ? resId.intValue() : LabelRes.label_all;
        }

        /**
         * Matches a bare language code exactly, so "pt" returns "Latin" but "pt-BR" or "PT" fall
         * to the default. Several codes share one tag; for example, "en" and "fr" both give
         * "Western".
         */
        public final String tagForLanguage(String lang) {
            Intrinsics.checkNotNullParameter(lang, "lang");
            switch (lang) {
                case "en":
                case "fr":
                    return Western.getApiName();
                case "es":
                case "pt":
                    return Latin.getApiName();
                case "ru":
                case "uk":
                case "pl":
                case "tr":
                    return Eurasian.getApiName();
                case "fa":
                case "ar":
                    return MiddleEastern.getApiName();
                case "ms":
                case "tl":
                case "th":
                case "id":
                    return SoutheastAsian.getApiName();
                case "zh":
                    return Mandarin.getApiName();
                case "ko":
                    return Korean.getApiName();
                // An empty string, not null, signals that no Global tag fits the language, so
                // callers must test for emptiness.
                default:
                    return "";
            }
        }
    }

    // Maps "category:apiName" to the tag's label resource.
    static {
        Iterable<MusicTag> $this$associate$iv = getEntries();
        // Sizes the map from the entry count so every constant fits without resizing, with 16 as
        // the floor; LinkedHashMap keeps the declaration order.
        Map<String, Integer> destination$iv$iv = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault($this$associate$iv, 10)), 16));
        for (MusicTag it : $this$associate$iv) {
            // The key uses apiName, not the constant name, so Neo_Soul is stored as "Genres:Neo
            // Soul".
            Pair<String, Integer> it2 = TuplesKt.to(it.category + ":" + it.apiName, Integer.valueOf(it.labelRes));
            // If two constants shared both group and apiName, this put would keep only the later
            // constant's label.
            destination$iv$iv.put(it2.getFirst(), it2.getSecond());
        }
        lookup = destination$iv$iv;
    }

    /**
     * Arguments arrive as group, API name and label resource, in the order the constants list
     * them.
     */
    private MusicTag(String str, String str2, int i) {
        this.category = str;
        this.apiName = str2;
        this.labelRes = i;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the shared map built by the static block; resIdFor reads it through this getter.
     */
    public static final Map getLookup() {
        return lookup;
    }

    public final String getApiName() {
        return this.apiName;
    }

    /**
     * The Global tag of a language, as Kotlin callers reach it (see Companion.tagForLanguage).
     */
    public static String labelFor(String lang) {
        return Companion.tagForLanguage(lang);
    }

    /** The label of a chart by its API name (see Companion.chartLabelRes). */
    public static int labelResFor(String type) {
        return Companion.chartLabelRes(type);
    }

    /** The label of a tag of a group (see Companion.resIdFor). */
    public static int labelResFor(String group, String type) {
        return Companion.resIdFor(group, type);
    }

    /**
     * Performs the same lookup as the two-argument labelResFor, under a second name.
     */
    public static int groupLabelRes(String group, String type) {
        return Companion.resIdFor(group, type);
    }
}
