/*
 * Builds the fixed option lists for a photo editor: sticker sets loaded by drawable name, a color
 * palette, font names, crop choices, toolbar entries and frame choices. Each method is static and
 * builds a new ArrayList on every call, so callers get their own list. Sticker loaders turn a name
 * prefix plus a 1-based index into a drawable resource id at run time and wrap it in a
 * StickerHolder whose id carries a per-category offset. The other lists hold StickerInfo entries
 * keyed by small integer ids, and their list positions often differ from those ids.
 */
package com.miriren.labs.photo.cartoonsketch.data;

import android.content.Context;
import android.graphics.Color;

import com.miriren.labs.photo.cartoonsketch.sticker.StickerHolder;
import com.miriren.labs.photo.cartoonsketch.sticker.StickerInfo;
import com.garnobex.sketchandarteffect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields or state, so its methods can be called in any order and repeated without
 * affecting one another.
 */
public class StickerCatalog {

    /**
     * Builds 29 comic stickers named comic1 through comic29, with ids 1 to 29 and no offset, the
     * same unshifted scheme loadFaceStickers uses.
     */
    public static List<StickerHolder> loadComicStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 29; i++) {
            // id = i + 1 keeps both the resource name and the sticker id 1-based, so i = 0 gives
            // the name comic1 and id 1.
            int id = i + 1;
            // getIdentifier resolves the name at run time and returns 0 when no drawable of that
            // name exists in this package, so a missing image yields a holder with drawable id 0
            // rather than an exception.
            int drawableId = context.getResources().getIdentifier("comic" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    /**
     * Returns 23 colors as packed ARGB ints, with white at index 0 and black at index 1 and the
     * rest in the order added.
     */
    public static List<Integer> colorPalette() {
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.WHITE);//lets start with white and black
        colors.add(Color.BLACK);
        // Color.parseColor reads a #RRGGBB string on each call to colorPalette and throws
        // IllegalArgumentException if a string is malformed.
        colors.add(Color.parseColor("#ffc0cb"));//pick cool colors
        colors.add(Color.parseColor("#008080"));
        colors.add(Color.parseColor("#ffe4e1"));
        colors.add(Color.parseColor("#ff0000"));
        colors.add(Color.parseColor("#ffd700"));
        colors.add(Color.parseColor("#d3ffce"));
        colors.add(Color.parseColor("#00ffff"));
        colors.add(Color.parseColor("#ff7373"));
        colors.add(Color.parseColor("#40e0d0"));
        colors.add(Color.parseColor("#e6e6fa"));
        colors.add(Color.parseColor("#0000ff"));
        colors.add(Color.parseColor("#ffa500"));
        colors.add(Color.parseColor("#eeeeee"));
        colors.add(Color.parseColor("#b0e0e6"));
        //shade of gray
        colors.add(Color.parseColor("#cccccc"));
        colors.add(Color.parseColor("#333333"));
        colors.add(Color.parseColor("#003366"));
        colors.add(Color.parseColor("#800080"));
        colors.add(Color.parseColor("#fa8072"));
        colors.add(Color.parseColor("#800000"));
        colors.add(Color.parseColor("#00ced1"));
        return colors;
    }

    /**
     * Returns 52 font names in a fixed order, 31 before the blank line and 21 after it; callers
     * get no other ordering or grouping information.
     */
    public static List<String> fontNames() {
        List<String> fonts = new ArrayList<>();
        // new String makes each entry a distinct object from its literal, so matching an entry
        // against a literal needs equals rather than ==.
        fonts.add(new String("komika.hand"));
        fonts.add(new String("komika.jam-italic"));
        fonts.add(new String("komika-text.regular"));
        fonts.add(new String("RhubarbPie"));
        fonts.add(new String("WalrusGumboNF"));
        fonts.add(new String("CabinSketch"));
        fonts.add(new String("Beyond_Wonderland"));
        fonts.add(new String("BLKCHCRY"));
        fonts.add(new String("burnstown_dam"));
        fonts.add(new String("carbon_bl"));
        fonts.add(new String("CarnevaleeFreakshow"));
        fonts.add(new String("Crom_v1"));
        fonts.add(new String("deftone_stylus"));
        fonts.add(new String("earwig_factory_rg"));
        fonts.add(new String("fake_receipt"));
        fonts.add(new String("good_times_rg"));
        fonts.add(new String("Halo3"));
        fonts.add(new String("hemi_head_bd_it"));
        fonts.add(new String("HOMOARAK"));
        fonts.add(new String("libelsuit"));
        fonts.add(new String("neuropolitical_rg"));
        fonts.add(new String("njnaruto"));
        fonts.add(new String("Otto"));
        fonts.add(new String("Peterbuilt"));
        fonts.add(new String("Precious"));
        fonts.add(new String("punk_kid"));
        fonts.add(new String("Quikhand"));
        fonts.add(new String("RunyTunesRevisitedNF"));
        fonts.add(new String("still_time"));
        fonts.add(new String("TeamSpiritNF"));
        fonts.add(new String("Tr2n"));

        fonts.add(new String("clementine_sketch"));
        fonts.add(new String("donkulous"));
        fonts.add(new String("James_Almacen"));
        fonts.add(new String("MISTv"));
        fonts.add(new String("Qarmic_Abridged"));
        fonts.add(new String("baveuse_3d"));
        fonts.add(new String("baveuse"));
        fonts.add(new String("BRICK"));
        fonts.add(new String("Casper"));
        fonts.add(new String("dotty"));
        fonts.add(new String("GhastlyPanic"));
        fonts.add(new String("jigsaw_trouserdrop"));
        fonts.add(new String("mexcellent_3d"));
        fonts.add(new String("mexcellent_rg"));
        fonts.add(new String("NegativeSpace"));
        fonts.add(new String("octin_prison_rg"));
        fonts.add(new String("octin_spraypaint_a_rg"));
        fonts.add(new String("Requiem"));
        fonts.add(new String("strasua"));
        fonts.add(new String("UndergroundNF"));
        fonts.add(new String("vanilla_whale"));
        return fonts;
    }

    /**
     * Builds eight crop choices with ids 1 to 7 plus 10, each carrying only a label string
     * resource.
     */
    public static List<StickerInfo> cropRatioItems() {
        List<StickerInfo> items = new ArrayList<>();
        StickerInfo fit = new StickerInfo(1, R.string.fit);

        StickerInfo ratio11 = new StickerInfo(2, R.string.o11);
        // The 1:1 ratio is the only entry marked selected, so it is the default choice, found at
        // index 3 of the returned list.
        ratio11.setSelected(true);

        StickerInfo ratio43 = new StickerInfo(3, R.string.o43);
        StickerInfo ratio34 = new StickerInfo(4, R.string.o34);
        StickerInfo ratio169 = new StickerInfo(5, R.string.o169);
        StickerInfo ratio916 = new StickerInfo(6, R.string.o916);
        StickerInfo freezoom = new StickerInfo(7, R.string.free);

        // Id 10 leaves a gap after 7, so any code that branches on these ids must use 10 for this
        // entry.
        StickerInfo disableZoom = new StickerInfo(10, R.string.nocrop);

        // The added order is ids 10, 1, 7, 2, 3, 4, 5, 6, so position and id differ; for example
        // index 0 holds id 10 and index 3 holds id 2.
        items.add(disableZoom);
        items.add(fit);
        items.add(freezoom);
        items.add(ratio11);
        items.add(ratio43);
        items.add(ratio34);
        items.add(ratio169);
        items.add(ratio916);


        return items;
    }


    /**
     * Builds nine toolbar entries, each pairing a label string with an icon drawable resource
     * stored through setExtra.
     */
    public static List<StickerInfo> toolbarItems() {
        List<StickerInfo> items = new ArrayList<>();

        StickerInfo filter_option = new StickerInfo(1, R.string.filters);
        filter_option.setExtra(R.drawable.footer_film);
        StickerInfo crop_option = new StickerInfo(2, R.string.crop2);
        crop_option.setExtra(R.drawable.foot_crop);

        StickerInfo border_option = new StickerInfo(3, R.string.frames);
        border_option.setExtra(R.drawable.foot_frame);
        StickerInfo text_option = new StickerInfo(4, R.string.texts);
        text_option.setExtra(R.drawable.foot_text);
        StickerInfo tag_option = new StickerInfo(5, R.string.tag);
        tag_option.setExtra(R.drawable.foot_tag);

        StickerInfo emoji_option = new StickerInfo(6, R.string.emojis);
        emoji_option.setExtra(R.drawable.foot_face);


        StickerInfo sticker_option = new StickerInfo(7, R.string.stickers);
        sticker_option.setExtra(R.drawable.foot_mus);

        StickerInfo brightness_option = new StickerInfo(8, R.string.brightness);
        brightness_option.setExtra(R.drawable.footer_brightness);


        StickerInfo contrast_option = new StickerInfo(9, R.string.contrast);
        contrast_option.setExtra(R.drawable.footer_contrast);

        // The added order differs from the ids: index 0 is crop with id 2 and index 1 is filters
        // with id 1, then ids 3, 6, 7, 4, 5, 8, 9 follow, so callers should branch on the id
        // rather than the position.
        items.add(crop_option);
        items.add(filter_option);
        items.add(border_option);

        items.add(emoji_option);
        items.add(sticker_option);

        items.add(text_option);
        items.add(tag_option);
        items.add(brightness_option);
        items.add(contrast_option);

        return items;
    }

    /**
     * Builds 18 frame choices that all share the blank label, so they are told apart only by
     * images: setExtra holds the full frame drawable and setColorTag a small preview drawable.
     */
    public static List<StickerInfo> frameOptionItems() {
        List<StickerInfo> items = new ArrayList<>();


        // The no-frame entry uses id 100, outside the 1 to 17 range of the real frames, sets only
        // a preview icon with no setExtra call, and is the only entry marked selected.
        StickerInfo noFrame = new StickerInfo(100, R.string.blank);
        noFrame.setColorTag(R.drawable.cross);
        noFrame.setSelected(true);

        StickerInfo lines1 = new StickerInfo(1, R.string.blank);
        lines1.setExtra(R.drawable.lines_black);
        lines1.setColorTag(R.drawable.lines_black_small);

        StickerInfo lines2 = new StickerInfo(2, R.string.blank);
        lines2.setExtra(R.drawable.lines_white);
        lines2.setColorTag(R.drawable.lines_white_small);

        StickerInfo classic4 = new StickerInfo(3, R.string.blank);
        classic4.setExtra(R.drawable.classic4);
        classic4.setColorTag(R.drawable.classic4small);

        StickerInfo frame1 = new StickerInfo(4, R.string.blank);
        frame1.setExtra(R.drawable.frame1);
        frame1.setColorTag(R.drawable.frame1small);

        StickerInfo frame1w = new StickerInfo(5, R.string.blank);
        frame1w.setExtra(R.drawable.frame1w);
        frame1w.setColorTag(R.drawable.frame1smallw);

        StickerInfo frame6 = new StickerInfo(6, R.string.blank);
        frame6.setExtra(R.drawable.frame6);
        frame6.setColorTag(R.drawable.frame6small);

        StickerInfo frame5w = new StickerInfo(7, R.string.blank);
        frame5w.setExtra(R.drawable.frame5w);
        frame5w.setColorTag(R.drawable.frame5smallw);

        StickerInfo impact6 = new StickerInfo(8, R.string.blank);
        impact6.setExtra(R.drawable.impact6);
        impact6.setColorTag(R.drawable.impact6small);

        StickerInfo impact8 = new StickerInfo(9, R.string.blank);
        impact8.setExtra(R.drawable.impact8);
        impact8.setColorTag(R.drawable.impact8small);

        StickerInfo modern1 = new StickerInfo(10, R.string.blank);
        modern1.setExtra(R.drawable.modern1);
        modern1.setColorTag(R.drawable.modern1small);

        StickerInfo modern2 = new StickerInfo(11, R.string.blank);
        modern2.setExtra(R.drawable.modern2);
        modern2.setColorTag(R.drawable.modern2small);

        StickerInfo topwhite = new StickerInfo(12, R.string.blank);
        topwhite.setExtra(R.drawable.top_white);
        topwhite.setColorTag(R.drawable.top_white_small);

        StickerInfo topblack = new StickerInfo(13, R.string.blank);
        topblack.setExtra(R.drawable.top_black);
        topblack.setColorTag(R.drawable.top_black_small);


        StickerInfo frame11 = new StickerInfo(14, R.string.blank);
        frame11.setExtra(R.drawable.frame11);
        frame11.setColorTag(R.drawable.frame11_small);

        StickerInfo frame21 = new StickerInfo(15, R.string.blank);
        frame21.setExtra(R.drawable.frame21);
        frame21.setColorTag(R.drawable.frame21_small);

        StickerInfo frame31 = new StickerInfo(16, R.string.blank);
        frame31.setExtra(R.drawable.frame31);
        frame31.setColorTag(R.drawable.frame31_small);


        StickerInfo frame41 = new StickerInfo(17, R.string.blank);
        frame41.setExtra(R.drawable.frame41);
        frame41.setColorTag(R.drawable.frame41_small);


        // The list order is ids 100, 14, 15, 16, 17, 1, 2, 12, 13, then 3 through 11, which puts
        // the default no-frame entry at index 0.
        items.add(noFrame);
        items.add(frame11);
        items.add(frame21);
        items.add(frame31);

        items.add(frame41);

        items.add(lines1);
        items.add(lines2);


        items.add(topwhite);
        items.add(topblack);

        items.add(classic4);
        items.add(frame1);
        items.add(frame1w);
        items.add(frame6);
        items.add(frame5w);
        items.add(impact6);
        items.add(impact8);
        items.add(modern1);
        items.add(modern2);

        return items;
    }


    /**
     * Builds 74 face stickers named face1 through face74 with ids 1 to 74 and no offset, like the
     * comic set.
     */
    public static List<StickerHolder> loadFaceStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        // The loop bound is a fixed count, so a drawable numbered past it is never loaded and the
        // count here must change with the image set.
        for (int i = 0; i < 74; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("face" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    // each category below offsets its sticker ids to keep them distinct
    public static List<StickerHolder> loadAnimalStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 86; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("animal" + id, "drawable", context.getPackageName());
            // The +100 applies only to the sticker id while the resource name keeps the unshifted
            // index, so animal1 becomes sticker 101 and the 86 images span ids 101 to 186.
            StickerHolder sticker = new StickerHolder(id + 100, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }


    /**
     * Loads 86 food images, food1 to food86, with ids 201 to 286.
     */
    public static List<StickerHolder> loadFoodStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 86; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("food" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id + 200, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    /**
     * Loads 38 vehicle images, vehicle1 to vehicle38, with ids 301 to 338.
     */
    public static List<StickerHolder> loadVehicleStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 38; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("vehicle" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id + 300, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    /**
     * Loads 104 general images, general1 to general104, with ids 401 to 504.
     */
    public static List<StickerHolder> loadGeneralStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        // With 104 entries the ids pass 499 and reach 504; they stay apart from other sets only
        // because home ids begin at 601.
        for (int i = 0; i < 104; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("general" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id + 400, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    /**
     * Loads 33 home images, home1 to home33, with ids 601 to 633.
     */
    public static List<StickerHolder> loadHomeStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 33; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("home" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id + 600, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }

    /**
     * Loads 30 number images, number1 to number30, with ids 701 to 730.
     */
    public static List<StickerHolder> loadNumberStickers(Context context) {
        List<StickerHolder> stickers = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            int id = i + 1;
            int drawableId = context.getResources().getIdentifier("number" + id, "drawable", context.getPackageName());
            StickerHolder sticker = new StickerHolder(id + 700, context);
            sticker.setDrawableRes(drawableId);
            stickers.add(sticker);
        }
        return stickers;
    }
}
