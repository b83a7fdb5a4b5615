/*
 * Reads and writes a diary body made of segments joined by 〔∵〕. Each segment opens with a
 * five-character marker such as 〔txt〕, 〔img〕, 〔dwg〕, 〔vid〕, 〔you〕, 〔rec〕, 〔map〕, 〔fil〕 or 〔tag〕,
 * and may carry fields after 〔%〕. Most getters split on the separator, match the marker, cut it
 * with substring(5) and read the fields. Display helpers parse 〔txt〕 HTML into Spanned text
 * through the Html parser, whose context is set statically before each parse. setListImageView
 * picks one thumbnail per diary by a fixed media priority, and buildDiaryData, setDiary and
 * updateDiaryTags turn legacy Diary columns into this format, add the tag segment and save the
 * row.
 */
package com.bridavik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.are.parser.Html;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.textspan.CenteredImageSpan;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.youtube.YoutubeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields; apart from each call's own arguments, shared state is reached through
 * Html.sContext, Utils.db, Utils.pref and the PathUtils directories.
 */
public class HtmlUtils {

    /**
     * Assigns the caller's context to the static Html.sContext right before parsing, so this parse
     * sees this context rather than one left by an earlier call; getTitleSpan uses this variant.
     */
    public static Spanned fromHtmls(Context context, String html) {
        Html.sContext = context;
        return Html.fromHtmls(html);
    }

    /**
     * Same static context assignment as fromHtmls, followed by the plain Html.fromHtml parse; most
     * display helpers in this class go through here.
     */
    public static Spanned fromHtml(Context context, String html) {
        Html.sContext = context;
        return Html.fromHtml(html);
    }

    /**
     * Only text beginning with the exact, case-sensitive prefix <html><body> is parsed as rich
     * text; anything else, including HTML without that prefix, is set as literal characters.
     */
    public static void setHtmlText(AREditText editText, String _html) {
        String html = _html;
        if (html.startsWith("<html><body>")) {
            editText.fromHtml(html);
        } else {
            editText.setText(html);
        }
    }

    /**
     * Rich text is trimmed with trim below, which strips only non-breaking spaces at both ends;
     * plain text uses String.trim, which strips ordinary whitespace instead.
     */
    public static void setHtmlTrim(TextView tv, String _html) {
        String html = _html;
        if (html.startsWith("<html><body>")) {
            tv.setText(trim(fromHtml(tv.getContext(), html)));
        } else {
            tv.setText(html.trim());
        }
    }

    /**
     * Returns the parsed text without styling for wrapped HTML and the input unchanged otherwise,
     * so callers get plain characters either way.
     */
    public static String getHtmlNote(Context context, String _html) {
        String html = _html;
        if (html.startsWith("<html><body>")) {
            return fromHtml(context, html).toString();
        } else {
            return html;
        }
    }

    /**
     * Builds a one-line preview: image tags are removed, each br variant (br, BR, br/, br with
     * spaces, </br>) becomes a space, and every remaining tag is stripped before Html.fromHtml
     * decodes entities. Returns null when the decoded result is empty, so callers must check for
     * null.
     */
    public static SpannableString htmlAsSpannableString(Context context, String htmlString) {
        Spanned spanned;

        // The non-greedy .*? ends each match at the first >, so two images on one line are removed
        // separately and the text between them survives.
        String htmlWithoutImages = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE).matcher(htmlString).replaceAll("");
        String htmlString_lineBreak = htmlWithoutImages.replaceAll("<(/)?[bB][rR](\\s)*(/)?>", " ");

        // check <h?>
        Pattern pattern = Pattern.compile("<h1>(.+?)</h1>");
        // The pattern matches only a lowercase <h1> without attributes, and .+? stops at the first
        // </h1>, so find() picks up the first header only.
        Matcher matcher = pattern.matcher(htmlString_lineBreak);
        String header = "";
        String afterString = "";
        // A header is taken only when the original html starts with <h1>. The h1 text, stripped of
        // inner tags and &nbsp;, replaces the whole element and is followed by a space.
        if (matcher.find() && htmlString.startsWith("<h1>")) {
            // Example: a matched <h1><b>Trip</b>&nbsp;</h1> yields the header Trip.
            header = matcher.group().replaceAll("<[^>]*>", "").replaceAll("&nbsp;", "").trim();
            // String.replace swaps every literal occurrence of the matched element, not only the
            // first.
            afterString = htmlString_lineBreak.replace(matcher.group(), header + " ");
        }

        // afterString stays empty when no leading h1 was found, so the text with line breaks
        // replaced is used instead; both paths strip remaining tags before entity decoding.
        if(!Utils.isEmpty(afterString)) {
            spanned = Html.fromHtml(afterString.replaceAll("<[^>]*>", ""));
        } else {
            spanned = Html.fromHtml(htmlString_lineBreak.replaceAll("<[^>]*>", ""));
        }

        if(!Utils.isEmpty(spanned)) {
            SpannableString spannableString = new SpannableString(spanned);

            // apply <h?>
            if (!header.isEmpty() && spannableString.toString().startsWith(header)) {
                spannableString.setSpan(new RelativeSizeSpan(1.25f), 0, header.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, header.length(), 0);
            }

            return spannableString;
        } else {
            return null;
        }
    }

    /**
     * Collects one name per media segment. Example: 〔img〕a.jpg〔%〕1 gives a.jpg, 〔dwg〕d_s.png gives
     * d_s.png, 〔vid〕v.mp4〔%〕Title gives v.jpg, and 〔map〕Home〔%〕m.png〔%〕4 gives m.png; a 〔map〕
     * segment without fields is skipped because index 1 would not exist.
     */
    public static ArrayList<String> getImageNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String htmlImg = htmlData;

            String[] mixArray = htmlImg.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕")) {
                    // split without a limit drops trailing empty fields, but index 0 always
                    // exists, so a photo without a flag still yields its name.
                    list.add(s.substring(5).split("〔%〕")[0]);
                } else if(s.startsWith("〔dwg〕")) {
                    list.add(s.substring(5));
                } else if(s.startsWith("〔vid〕")) {
                    // The .mp4 to .jpg rename gives the thumbnail name that setListImageView and
                    // itemPathArray look up in the photo directory.
                    list.add(s.substring(5).split("〔%〕", -1)[0].replace(".mp4", ".jpg"));
                } else if(s.startsWith("〔map〕") && s.contains("〔%〕")) {
                    list.add(s.substring(5).split("〔%〕", -1)[1]);
                }
            }
        }
        return list;
    }

    /**
     * Each entry keeps the 〔img〕 marker, because only the part before the first 〔%〕 is taken, with
     * no substring(5). Example: 〔img〕a.jpg〔%〕0 gives 〔img〕a.jpg.
     */
    public static ArrayList<String> getPhotoMimeTypeFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if (s.startsWith("〔img〕")) {
                    list.add(s.split("〔%〕")[0]);
                }
            }
        }
        return list;
    }

    /**
     * Same name extraction as getPhotoNameFromHtml, prefixed with PathUtils.DIRECTORY_PHOTO;
     * whether the file exists is not checked here.
     */
    public static ArrayList<String> getPhotoPathFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if (s.startsWith("〔img〕")) {
                    String name = s.substring(5).split("〔%〕")[0];
                    list.add(PathUtils.DIRECTORY_PHOTO + name);
                }
            }
        }
        return list;
    }

    /**
     * Example: 〔txt〕hi〔∵〕〔img〕a.jpg〔%〕1〔∵〕〔img〕b.jpg gives [a.jpg, b.jpg]; drawings, videos and
     * maps are left out.
     */
    public static ArrayList<String> getPhotoNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕")) {
                    list.add(s.substring(5).split("〔%〕")[0]);
                }
            }
        }
        return list;
    }

    /**
     * Three passes in priority order: the first 〔img〕 whose flag field is 1, else the first 〔img〕
     * with any flag, else the first 〔dwg〕. Returns an empty string when none exist or the input is
     * empty.
     */
    public static String getPrimaryPhotoFromHtml(String htmlData) {
        if(!Utils.isEmpty(htmlData)) {
            // search primary photo
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if (s.startsWith("〔img〕")) {
                    String[] array = s.substring(5).split("〔%〕");
                    // The flag is read at index 1, so every 〔img〕 segment met here is expected to
                    // carry a field after 〔%〕; buildDiaryData and addPhotograph always write one,
                    // 1 for the primary photo and 0 otherwise.
                    if ("1".equals(array[1])) {
                        return array[0];
                    }
                }
            }
            // search first photo
            for (String s : mixArray) {
                if (s.startsWith("〔img〕")) {
                    return s.substring(5).split("〔%〕")[0];
                }
            }
            // search first drawing
            for (String s : mixArray) {
                if (s.startsWith("〔dwg〕")) {
                    return s.substring(5);
                }
            }
        }
        return "";
    }

    /**
     * Counts only 〔img〕 segments; drawings are counted separately in getPrimaryPhotoCountFromHtml.
     */
    public static int getPhotoCountFromHtml(String htmlData) {
        int count = 0;
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Follows the same fallback as getPrimaryPhotoFromHtml: when there are no photos the thumbnail
     * is a drawing, so the count switches to 〔dwg〕 segments. Example: two drawings and no photo
     * give 2, while one photo and two drawings give 1.
     */
    public static int getPrimaryPhotoCountFromHtml(String htmlData) {
        int count = 0;
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕")) {
                    count++;
                }
            }

            if(count == 0) {
                for (String s : mixArray) {
                    if(s.startsWith("〔dwg〕")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * True on the first photo, video or 〔rec〕 audio segment; drawings, YouTube links, maps and
     * files do not count.
     */
    public static boolean isMediaFromHtml(String htmlData) {
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if (s.startsWith("〔img〕") || s.startsWith("〔vid〕") || s.startsWith("〔rec〕")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whole 〔vid〕 segments, marker and fields included, which is the same list
     * getVideoDataFromHtml builds.
     */
    public static ArrayList<String> getVideoMimeTypeFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * With fields, the name is the first field; without, the whole remainder after the marker. The
     * -1 limit keeps a trailing empty title, though only index 0 is read.
     */
    public static ArrayList<String> getVideoPathFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    if(s.contains("〔%〕")) {
                        String videoData = s.substring(5);
                        String[] infoArray = videoData.split("〔%〕", -1);
                        list.add(PathUtils.DIRECTORY_VIDEO + infoArray[0]);
                    } else {
                        list.add(PathUtils.DIRECTORY_VIDEO + s.substring(5));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same rule as getVideoPathFromHtml without the directory prefix. setListImageView uses index
     * 0 of this list for the video thumbnail and the list size for the count.
     */
    public static ArrayList<String> getVideoNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    if(s.contains("〔%〕")) {
                        String videoData = s.substring(5);
                        String[] infoArray = videoData.split("〔%〕", -1);
                        list.add(infoArray[0]);
                    } else {
                        list.add(s.substring(5));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keeps each 〔vid〕 segment intact, so callers read the name and title fields themselves.
     */
    public static ArrayList<String> getVideoDataFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Takes only the first 〔vid〕 segment and ignores later videos; an empty string means there is
     * none.
     */
    public static String getPrimaryVideoFromHtml(String htmlData) {
        String video = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    if(s.contains("〔%〕")) {
                        String videoData = s.substring(5);
                        String[] infoArray = videoData.split("〔%〕", -1);
                        video = infoArray[0];
                    } else {
                        video = s.substring(5);
                    }
                    break;
                }
            }
        }
        return video;
    }

    public static boolean isVideoFromHtml(String htmlData) {
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔vid〕")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whole 〔you〕 segments with their marker, unparsed.
     */
    public static ArrayList<String> getYoutubeMimeTypeFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔you〕")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * The text after each 〔you〕 marker is passed to YoutubeUtils.getYoutubeVideoId, giving one
     * result per segment in body order.
     */
    public static ArrayList<String> getYoutubeVideoIdFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔you〕")) {
                    list.add(YoutubeUtils.getYoutubeVideoId(s.substring(5)));
                }
            }
        }
        return list;
    }

    /**
     * Returns the raw text after each 〔you〕 marker, the same text the id and thumbnail getters
     * hand to YoutubeUtils.
     */
    public static ArrayList<String> getYoutubeUrlFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔you〕")) {
                    list.add(s.substring(5));
                }
            }
        }
        return list;
    }

    public static ArrayList<String> getYoutubeThumbnailFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔you〕")) {
                    list.add(YoutubeUtils.getYoutubeThumbnail(s.substring(5)));
                }
            }
        }
        return list;
    }

    /**
     * Uses the first 〔you〕 segment only; empty when there is none.
     */
    public static String getPrimaryYoutubeThumbnailFromHtml(String htmlData) {
        String thumbnail = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔you〕")) {
                    thumbnail = YoutubeUtils.getYoutubeThumbnail(s.substring(5));
                    break;
                }
            }
        }
        return thumbnail;
    }

    /**
     * Audio segments hold just a name, so the whole remainder after 〔rec〕 is joined to
     * DIRECTORY_AUDIO.
     */
    public static ArrayList<String> getAudioPathFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔rec〕")) {
                    list.add(PathUtils.DIRECTORY_AUDIO + s.substring(5));
                }
            }
        }
        return list;
    }

    public static ArrayList<String> getAudioNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔rec〕")) {
                    list.add(s.substring(5));
                }
            }
        }
        return list;
    }

    public static String getPrimaryAudioFromHtml(String htmlData) {
        String audio = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔rec〕")) {
                    audio = s.substring(5);
                    break;
                }
            }
        }
        return audio;
    }

    public static boolean isAudioFromHtml(String htmlData) {
        if(!Utils.isEmpty(htmlData)) {

            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔rec〕")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the second field of the first 〔map〕 segment that has fields, which is the map image
     * name written by buildDiaryData. Example: 〔map〕Home〔%〕m.png〔%〕4 gives m.png.
     */
    public static String getMapNameFromHtml(String htmlData) {
        String map = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔map〕") && s.contains("〔%〕")) {
                    String videoData = s.substring(5);
                    String[] infoArray = videoData.split("〔%〕", -1);
                    map = infoArray[1];
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Reads the first 〔map〕 segment whether or not it has fields: the first field when it does,
     * else the whole remainder. Example: 〔map〕Home〔%〕m.png〔%〕4 and 〔map〕Home both give Home.
     */
    public static String getLocationFromHtml(String htmlData) {
        String location = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");

            for (String s : mixArray) {
                if(s.startsWith("〔map〕")) {
                    if(s.contains("〔%〕")) {
                        String videoData = s.substring(5);
                        String[] infoArray = videoData.split("〔%〕", -1);
                        location = infoArray[0];
                    } else {
                        location = s.substring(5);
                    }

                    break;
                }
            }
        }
        return location;
    }

    /**
     * Whole 〔dwg〕 segments, marker included.
     */
    public static ArrayList<String> getDrawingMimeTypeFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔dwg〕")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Drawing segments are read as having no fields, so the remainder after the marker is taken as
     * the name, as getPrimaryPhotoFromHtml also does.
     */
    public static ArrayList<String> getDrawingNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔dwg〕")) {
                    list.add(s.substring(5));
                }
            }
        }
        return list;
    }

    /**
     * Joins the text after each 〔fil〕 marker to PathUtils.DIRECTORY_FILE, without checking that
     * the file exists.
     */
    public static ArrayList<String> getFilePathFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔fil〕")) {
                    list.add(PathUtils.DIRECTORY_FILE + s.substring(5));
                }
            }
        }
        return list;
    }

    public static ArrayList<String> getFileNameFromHtml(String htmlData) {
        ArrayList<String> list = new ArrayList<>();
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔fil〕")) {
                    list.add(s.substring(5));
                }
            }
        }
        return list;
    }

    public static String getPrimaryFileFromHtml(String htmlData) {
        String file = "";
        if(!Utils.isEmpty(htmlData)) {
            String[] mixArray = htmlData.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔fil〕")) {
                    file = s.substring(5);
                    break;
                }
            }
        }
        return file;
    }

    /**
     * Wrapped HTML goes through fromHtmls, is trimmed of non-breaking spaces and gets one trailing
     * space; plain text is only trimmed and gets no trailing space.
     */
    public static SpannableStringBuilder getTitleSpan(Context ctx, String html) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(html.startsWith("<html><body>")) {
            ssb.append(trim(fromHtmls(ctx, html))).append(" ");
        } else {
            ssb.append(html.trim());
        }
        return ssb;
    }

    /**
     * Unlike getTitleSpan, this parses with fromHtml and trims with String.trim, so ordinary
     * whitespace is removed but non-breaking spaces at the ends remain.
     */
    public static String getTitleStr(Context ctx, String html) {
        if(html.startsWith("<html><body>")) {
            return fromHtml(ctx, html).toString().trim();
        } else {
            return html.trim();
        }
    }

    /**
     * The two-argument form passes true for isEmoji; getStringFromHtml passes false and trims the
     * plain result.
     */
    public static SpannableStringBuilder getSpanFromHtml(Context ctx, String html) {
        return getSpanFromHtml(ctx, html, true);
    }

    public static String getStringFromHtml(Context ctx, String html) {
        return getSpanFromHtml(ctx, html, false).toString().trim();
    }

    /**
     * Builds a preview from at most two non-blank 〔txt〕 segments, each parsed with fromHtml. If
     * none yields text, the result is the media summary from emptyNoteFromHtml.
     */
    public static SpannableStringBuilder getSpanFromHtml(Context ctx, String html, boolean isEmoji) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if(!Utils.isEmpty(html)) {
            String[] infoArray = html.split("〔∵〕");
            int cnt = 0;
            for(String item : infoArray) {
                if(item.startsWith("〔txt〕")) {
                    Spanned note;
                    // A segment counts only if its parsed text is non-empty and not all
                    // whitespace; blank segments neither add text nor use up one of the two slots.
                    if((note = fromHtml(ctx, item.substring(5))).length() > 0 && !TextUtils.isEmpty(note.toString().trim())) {
                        // A newline goes before the second note only when cnt is below length - 1.
                        // Example: with three segments and notes in the first two, the check is 1
                        // < 2, so a newline separates them; with exactly two segments it is 1 < 1,
                        // so the second note is appended directly.
                        if(cnt > 0 && cnt < infoArray.length -1) {
                            ssb.append("\n");
                        }

                        ssb.append(note);

                        // Stops after the second kept note, so later segments are never read.
                        if(++cnt >= 2) {
                            break;
                        }
                    }
                }
            }
        }

        // Also reached when html is empty; emptyNoteFromHtml then returns an empty string and the
        // builder stays empty.
        if(ssb.length() <= 0) {
            ssb.append(emptyNoteFromHtml(ctx, html));
        }

        return ssb;
    }

    /**
     * Joins the raw HTML of every non-empty 〔txt〕 segment without parsing it. br 0 puts one <br>
     * between notes, and any other value puts two. Example: 〔txt〕a〔∵〕〔txt〕〔∵〕〔txt〕b with br 1
     * gives a<br><br>b, because the empty middle note is skipped.
     */
    public static String getNoteHtml(String html, int br) {
        StringBuilder sb = new StringBuilder();

        if(!Utils.isEmpty(html)) {
            String[] infoArray = html.split("〔∵〕");
            int cnt = 0;
            for(String item : infoArray) {
                if(item.startsWith("〔txt〕")) {
                    String note = item.substring(5);
                    if(!TextUtils.isEmpty(note)) {
                        if (cnt > 0) {
                            sb.append(br == 0 ? "<br>" : "<br><br>");
                        }

                        sb.append(note);

                        cnt++;
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * needle is compiled as a regular expression, so the caller must escape any special characters
     * in it. Each match gets its own CenteredImageSpan over the matched range, and the passed
     * SpannableString is changed in place and returned.
     */
    public static SpannableString insertImage(Context ctx, SpannableString ss, String needle, int resId) {
        Pattern pattern = Pattern.compile(needle);
        Matcher matcher = pattern.matcher(ss);
        while(matcher.find()) {
            ss.setSpan(new CenteredImageSpan(ctx, resId),matcher.start(),matcher.end(), 0);
        }
        return ss;
    }

    /**
     * Summarises attached media when there is no text. Markers are found anywhere with contains,
     * and labels are added in a fixed order (〔img〕, 〔vid〕, 〔rec〕, 〔fil〕, 〔map〕) separated by a
     * comma and a space. A non-empty input with none of these, such as one with only drawings,
     * gives five dots; empty input gives an empty string.
     */
    public static String emptyNoteFromHtml(Context ctx, String html) {
        StringBuilder sb = new StringBuilder();
        if(!Utils.isEmpty(html)) {
            if (html.contains("〔img〕")) {
                sb.append(ctx.getString(R.string.deco_011));
            }
            if(html.contains("〔vid〕")) {
                if(sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(ctx.getString(R.string.title_20));
            }
            if(html.contains("〔rec〕")) {
                if(sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(ctx.getString(R.string.memo_088));
            }
            if(html.contains("〔fil〕")) {
                if(sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(ctx.getString(R.string.ss_052));
            }
            if(html.contains("〔map〕")) {
                if(sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(ctx.getString(R.string.title_58));
            }
            if(sb.length() <= 0) {
                sb.append(".....");
            }
        }
        return sb.toString();
    }

    /**
     * In new-format diaries note_00 holds the tag string written by updateDiaryTags and setDiary.
     * For legacy rows note_00 is text that buildDiaryData turns into a 〔txt〕 segment, so an empty
     * string is returned.
     */
    public static String getTagString(Diary item) {
        return isNewVer(item.getNote_01()) ? item.getNote_00() : "";
    }

    /**
     * Tag strings are built as ―a―b―, so a valid one starts and ends with the dash. An empty tag
     * list is written as a single ―, which also passes both checks.
     */
    public static boolean hasTagsDiary(String key) {
        return key.startsWith("―") && key.endsWith("―");
    }

    /**
     * Maps a null or empty font to an empty string.
     */
    public static String getFontString(Diary item) {
        return !TextUtils.isEmpty(item.getFont()) ? item.getFont() : "";
    }

    /**
     * Fills a list cell thumbnail by priority: primary photo or drawing, then first video, then
     * first YouTube link, then audio, then map, then file; with none of these the card is hidden.
     * Each branch sets the count text and card foreground, and audioType picks the audio artwork.
     */
    public static void setListImageView(String html, RequestManager glide, CardView cardView, ImageView imgVw, ImageView iconView, TextView countView, int audioType, int width, int height) {
        // Clears the previous image first, before any asynchronous load replaces it.
        imgVw.setImageResource(R.drawable.rectangle_grey);

        // May return a drawing name, since getPrimaryPhotoFromHtml falls back to the first 〔dwg〕.
        String photo = getPrimaryPhotoFromHtml(html);
        if(!TextUtils.isEmpty(photo)) {
            String file = PathUtils.DIRECTORY_PHOTO + photo;

            Utils.emptyGreyView(imgVw);

            // A photo missing from disk is fetched with GoogleDriveUtils.GDriveDownload. Its
            // callback touches the view only if Utils.isValidActivity passes for the download's
            // context, and a failed download leaves an empty image view.
            if(PathUtils.fileExists(file)) {
                Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.rectangle_grey);
            } else {
                new GoogleDriveUtils.GDriveDownload(imgVw.getContext(), photo) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (Utils.isValidActivity(con)) {
                            if (result) {
                                Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.rectangle_grey);
                            } else {
                                Utils.emptyImageView(imgVw);
                            }
                        }
                    }
                }.execute();
            }

            if(countView != null) {
                // Uses the primary count, so a drawing thumbnail shows the number of drawings.
                countView.setText(String.valueOf(getPrimaryPhotoCountFromHtml(html)));
            }

            // Names ending _s.png get the drawing frame as the card foreground; every other photo
            // clears it, which matters when the cell is reused.
            if(photo.endsWith("_s.png")) {
                cardView.setForeground(ContextCompat.getDrawable(cardView.getContext(), R.drawable.rectangle_drawing_memo));
            } else {
                cardView.setForeground(null);
            }

            cardView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            ArrayList<String> videoFiles = getVideoNameFromHtml(html);
            if(!videoFiles.isEmpty()) {
                String videoFile = videoFiles.get(0);
                // The thumbnail shares the video's base name with .jpg in the photo directory.
                // Example: v.mp4 gives DIRECTORY_PHOTO + v.jpg.
                String thumbFile = videoFile.replace(".mp4", ".jpg");

                String file = PathUtils.DIRECTORY_PHOTO + thumbFile;

                Utils.emptyGreyView(imgVw);

                // Fallback order: the stored thumbnail, then a frame taken from the local video,
                // then a Drive download of the thumbnail.
                if (PathUtils.fileExists(file)) {
                    Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.ic_empty_video_list);
                } else {
                    // 로컬
                    String videFile = PathUtils.DIRECTORY_VIDEO + videoFile;
                    if(PathUtils.fileExists(videFile)) {
                        // Glide's frame option takes microseconds, so 15 * 1000 * 1000 asks for
                        // the frame at 15 seconds. When it is ready the bitmap is shown and passed
                        // to BitmapUtils.saveBitmap with the thumbnail path checked above.
                        glide.asBitmap()
                                .load(videFile).apply(new RequestOptions()
                                .frame(15 * 1000 * 1000)
                                .override(width, height)
                                .centerCrop()
                                .placeholder(R.drawable.rectangle_trans)
                                .error(R.drawable.ic_empty_video_list))
                                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        imgVw.setImageBitmap(resource);
                                        BitmapUtils.saveBitmap(resource, file);
                                    }
                        });
                        // 구드라이브
                    } else {
                        // The Drive download asks for the thumbnail name, not the video.
                        new GoogleDriveUtils.GDriveDownload(imgVw.getContext(), thumbFile) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (Utils.isValidActivity(con)) {
                                    if (result) {
                                        Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.ic_empty_video_list);
                                    } else {
                                        Utils.emptyImageView(imgVw, R.drawable.ic_empty_video_list);
                                    }
                                }
                            }
                        }.execute();
                    }
                }

                if(countView != null) {
                    countView.setText(String.valueOf(videoFiles.size()));
                }

                cardView.setForeground(null);
                cardView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_video_icon);
            } else {
                ArrayList<String> youtubeImages = getYoutubeThumbnailFromHtml(html);
                // YouTube thumbnails load only when YoutubeUtils.isYoutubeConnectionStatus passes
                // for the context; otherwise the chain falls through to audio, map and file even
                // when YouTube links exist.
                if (YoutubeUtils.isYoutubeConnectionStatus(imgVw.getContext()) && !youtubeImages.isEmpty()) {

                    Utils.emptyGreyView(imgVw);

                    // The URL comes from YoutubeUtils.getYoutubeFileUrl with the YouTube directory
                    // and the first thumbnail. The YouTube icon is set only once the bitmap
                    // arrives, and this branch does not otherwise change iconView.
                    glide.asBitmap()
                            .load(YoutubeUtils.getYoutubeFileUrl(PathUtils.DIRECTORY_YOUTUBE, youtubeImages.get(0))).apply(new RequestOptions()
                            .override(width, height)
                            .centerCrop()
                            .placeholder(R.drawable.rectangle_trans)
                            .error(R.drawable.ic_empty_youtube_list))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    imgVw.setImageBitmap(resource);
                                    iconView.setVisibility(View.VISIBLE);
                                    iconView.setImageResource(R.drawable.ic_youtube_icon);
                                }
                            });

                    if(countView != null) {
                        countView.setText(String.valueOf(youtubeImages.size()));
                    }

                    cardView.setForeground(null);
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    int defAvatar;
                    // audioType 1 and 3 pick their own artwork; any other value uses the
                    // iv_audio_4 drawable.
                    if(audioType == 1) {
                        defAvatar = R.drawable.iv_audio_1;
                    } else if(audioType == 3) {
                        defAvatar = R.drawable.iv_audio_3;
                    } else {
                        defAvatar = R.drawable.iv_audio_4;
                    }

                    ArrayList<String> audioPath = getAudioPathFromHtml(html);
                    // Audio shows fixed artwork through Glide, and the count is the number of
                    // 〔rec〕 segments.
                    if(!audioPath.isEmpty()) {
                        Utils.setImageGlide(glide, imgVw, defAvatar, width, height, R.drawable.rectangle_grey);

                        if(countView != null) {
                            countView.setText(String.valueOf(audioPath.size()));
                        }

                        cardView.setForeground(null);
                        cardView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                    } else {
                        // The map image name comes from the map segment's second field. It is
                        // loaded from the photo directory, or downloaded from Drive the same way
                        // photos are.
                        String map = getMapNameFromHtml(html);
                        if(!TextUtils.isEmpty(map)) {
                            String file = PathUtils.DIRECTORY_PHOTO + map;

                            Utils.emptyGreyView(imgVw);

                            if(PathUtils.fileExists(file)) {
                                Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.ic_empty_map_list);
                            } else {
                                new GoogleDriveUtils.GDriveDownload(imgVw.getContext(), map) {
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        if (Utils.isValidActivity(con)) {
                                            if (result) {
                                                Utils.setImageGlide(glide, imgVw, file, width, height, R.drawable.ic_empty_map_list);
                                            } else {
                                                // On a failed download the map placeholder is set
                                                // directly, with center-crop scaling, instead of
                                                // through Utils.emptyImageView.
                                                imgVw.setImageResource(R.drawable.ic_empty_map_list);
                                                imgVw.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            }
                                        }
                                    }
                                }.execute();
                            }

                            if(countView != null) {
                                // The count is fixed at 1 because only the first map segment is
                                // read.
                                countView.setText("1");
                            }

                            cardView.setForeground(null);
                            cardView.setVisibility(View.VISIBLE);
                            iconView.setVisibility(View.GONE);
                        } else {
                            ArrayList<String> filePath = getFilePathFromHtml(html);
                            if(!filePath.isEmpty()) {
                                // Files show the generic file artwork, and the count is the number
                                // of 〔fil〕 segments.
                                Utils.setImageGlide(glide, imgVw, R.drawable.iv_file, width, height, R.drawable.rectangle_grey);

                                if(countView != null) {
                                    countView.setText(String.valueOf(filePath.size()));
                                }

                                cardView.setForeground(null);
                                cardView.setVisibility(View.VISIBLE);
                                iconView.setVisibility(View.GONE);
                            } else {
                                // With no media of any kind the whole card is hidden; the count
                                // and icon are left as they were.
                                cardView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks back from the end past every character at or below the space (ASCII control characters
     * and space) and past non-breaking spaces, then returns the prefix. The cast assumes
     * subSequence of the given Spanned returns a Spanned.
     */
    public static Spanned rtrim(Spanned s) {
        int i = s.length();
        while (i > 0 && (s.charAt(i - 1) <= ' ' || isNbspChar(s.charAt(i - 1)))) {
            i--;
        }
        return (Spanned) s.subSequence(0, i);
    }

    /**
     * Mirror of rtrim from the front: skips control characters, spaces and non-breaking spaces,
     * then returns the rest.
     */
    public static Spanned ltrim(Spanned s) {
        int len = s.length();
        int st = 0;

        while ((st < len) && (s.charAt(st) <= ' ' || isNbspChar(s.charAt(st)))) {
            st++;
        }
        return (Spanned) s.subSequence(st, len);
    }

    /**
     * Unlike ltrim and rtrim, this strips only non-breaking spaces (char 160) at both ends;
     * ordinary spaces and newlines stay. Null or empty input gives an empty SpannableString, and
     * any exception returns the input unchanged.
     */
    public static Spanned trim(Spanned s) {
        try {
            if (s == null || s.length() == 0) {
                return new SpannableString("");
            }

            int len = s.length();
            int st = 0;
            int end = len - 1;
            while (st < s.length() && isNbspChar(s.charAt(st))) {
                st++;
            }

            // end stops at 0, so a string made only of non-breaking spaces leaves st == len and
            // end == 0 and falls to the empty result. Example: a single character x gives st 0,
            // end 0 and the subsequence [0, 1).
            while (isNbspChar(s.charAt(end)) && end > 0) {
                end--;
            }

            if (end >= st) {
                return (Spanned) s.subSequence(st, end + 1);
            } else {
                return new SpannableString("");
            }
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * A new-format note_01 is returned as stored. For a legacy row the segments are built from the
     * separate columns, without a 〔tag〕 segment.
     */
    public static String getDiaryHtml(Diary item) {
        String html = item.getNote_01();
        if(!HtmlUtils.isNewVer(html)) {
            html = buildDiaryData(item);
        }
        return html;
    }

    /**
     * Any non-empty note_01 whose first character is 〔 counts as the segment format.
     */
    public static boolean isNewVer(String note01) {
        return !TextUtils.isEmpty(note01) && note01.startsWith("〔");
    }

    /**
     * Matches only U+00A0, the non-breaking space.
     */
    public static boolean isNbspChar(char ch) {
        return ch == 160;
    }

    /**
     * Converts legacy columns into segments in a fixed order: map, audio, video, leading text,
     * first photo, note_01 text, then up to ten photo-and-text pairs from columns 02 to 11.
     * Separators go only between segments, and the note_01 text segment is always written, so
     * addPhotograph can always prefix its own separator.
     */
    public static String buildDiaryData(Diary item) {
        StringBuilder sb = new StringBuilder();

        String location = item.getLocation();
        if (!TextUtils.isEmpty(location)) {
            sb.append("〔map〕").append(location);

            String map = item.getMapPath();
            if (!TextUtils.isEmpty(map)) {
                // A map path containing ― is split into two fields, the second taking the place of
                // the map_size value; otherwise the path is the single name and the map_size
                // preference, defaulting to 4, follows. Example: m.png―3 with location Home gives
                // 〔map〕Home〔%〕m.png〔%〕3.
                if (map.contains("―")) {
                    String[] mapArray = map.split("―", -1);
                    sb.append("〔%〕").append(mapArray[0]).append("〔%〕").append(mapArray[1]);
                } else {
                    sb.append("〔%〕").append(map).append("〔%〕").append(Utils.pref.getInt("map_size", 4));
                }
            }
        }

        String audio = item.getAudioName();
        if (!TextUtils.isEmpty(audio)) {
            if (sb.length() > 0) {
                sb.append("〔∵〕");
            }
            sb.append("〔rec〕").append(audio);
        }

        String video = item.getVideoPath();
        String videoTitle = item.getVideoTitle();
        if (!TextUtils.isEmpty(video)) {
            if (sb.length() > 0) {
                sb.append("〔∵〕");
            }
            // The 〔%〕 is written even without a title, so a video segment built here always has
            // fields and getters take the first one as the name.
            sb.append("〔vid〕").append(video).append("〔%〕");
            if (!TextUtils.isEmpty(videoTitle)) {
                sb.append(videoTitle);
            }
        }

        String note00 = item.getNote_00();
        // A leading text segment is written when note_00 has text, or when both a video and a
        // first photo exist; in the latter case an empty note_00 still produces a 〔txt〕 segment.
        if (!TextUtils.isEmpty(note00) || (!TextUtils.isEmpty(video) && !TextUtils.isEmpty(item.getPhotograph_01()))) {
            if (sb.length() > 0) {
                sb.append("〔∵〕");
            }
            sb.append("〔txt〕").append(note00);
        }

        String primary = item.getPrimaryPhoto();
        String photo01 = item.getPhotograph_01();
        if (!TextUtils.isEmpty(photo01)) {
            if (sb.length() > 0) {
                sb.append("〔∵〕");
            }
            // The flag is 1 only when this photo's name equals the primary photo column;
            // getPrimaryPhotoFromHtml reads it back.
            sb.append("〔img〕").append(photo01).append("〔%〕").append(photo01.equals(primary) ? "1" : "0");
        }

        String note01 = item.getNote_01();
        if (sb.length() > 0) {
            sb.append("〔∵〕");
        }
        sb.append("〔txt〕").append(note01);

        addPhotograph(sb, primary, item.getPhotograph_02(), item.getNote_02());
        addPhotograph(sb, primary, item.getPhotograph_03(), item.getNote_03());
        addPhotograph(sb, primary, item.getPhotograph_04(), item.getNote_04());
        addPhotograph(sb, primary, item.getPhotograph_05(), item.getNote_05());
        addPhotograph(sb, primary, item.getPhotograph_06(), item.getNote_06());
        addPhotograph(sb, primary, item.getPhotograph_07(), item.getNote_07());
        addPhotograph(sb, primary, item.getPhotograph_08(), item.getNote_08());
        addPhotograph(sb, primary, item.getPhotograph_09(), item.getNote_09());
        addPhotograph(sb, primary, item.getPhotograph_10(), item.getNote_10());
        addPhotograph(sb, primary, item.getPhotograph_11(), item.getNote_11());

        return sb.toString();
    }

    /**
     * Adds nothing for an empty photo. Otherwise it always appends a flagged 〔img〕 segment and
     * then a 〔txt〕 segment with the note, each with a leading separator, so sb must already hold
     * at least one segment.
     */
    public static void addPhotograph(StringBuilder sb, String primary, String photograph, String note) {
        if (!TextUtils.isEmpty(photograph)) {
            sb.append("〔∵〕");
            sb.append("〔img〕");
            sb.append(photograph);
            sb.append("〔%〕");
            sb.append(photograph.equals(primary) ? "1" : "0");

            sb.append("〔∵〕");
            sb.append("〔txt〕");
            sb.append(note);
        }
    }

    /**
     * Appends a text segment only for non-empty HTML, with a separator only when sb already has
     * content.
     */
    public static void addNoteHtml(StringBuilder sb, String noteHtml) {
        if (!TextUtils.isEmpty(noteHtml)) {
            if (sb.length() > 0) {
                sb.append("〔∵〕");
            }

            sb.append("〔txt〕");
            sb.append(noteHtml);
        }
    }

    /**
     * Rewrites the 〔tag〕 segment at the front of note_01, copies the tag string into note_00 and
     * saves the row with Utils.db.updateDiary. Tags come out in the order of
     * Utils.db.getAllTagNamePos, and names missing from that list are dropped.
     */
    public static void updateDiaryTags(Diary item, ArrayList<String> tags) {
        String html = item.getNote_01();
        if(isNewVer(html)) {
            // Existing tags are kept and the new ones merged in. The tag text runs from after the
            // marker to the first separator, so a 〔tag〕 segment is expected to be followed by one.
            if(html.startsWith("〔tag〕")) {
                String div = "〔∵〕";
                int i = html.indexOf(div);
                String tagStr = html.substring(5, i);

                ArrayList<String> old = new ArrayList<>();
                if(!TextUtils.isEmpty(tagStr)) {
                    String[] parts = tagStr.split("―");
                    // Splitting ―a―b― gives an empty string, a and b (trailing empties are
                    // dropped), and subList from 1 removes that leading empty part. removeAll
                    // before addAll keeps a tag found in both lists from appearing twice.
                    old.addAll(Arrays.asList(parts).subList(Math.min(1, parts.length), parts.length));
                    old.removeAll(tags);
                }
                old.addAll(tags);

                StringBuilder sb = new StringBuilder();
                for(String key : Utils.db.getAllTagNamePos()) {
                    for(String value : old) {
                        if(key.equals(value)) {
                            sb.append("―").append(key);
                        }
                    }
                }
                sb.append("―");

                // remains starts with the separator, so the rebuilt tag segment is joined to the
                // rest without adding one. Example: 〔tag〕―a―〔∵〕〔txt〕x with new tag b and database
                // order a, b becomes 〔tag〕―a―b―〔∵〕〔txt〕x.
                String remains = html.substring(i);
                item.setNote_01("〔tag〕" + sb + remains);
                item.setNote_00(sb.toString());
            } else {
                // This is a new-format body without tags, so the given tags become a new segment
                // ahead of the existing body.
                StringBuilder sb = new StringBuilder();
                for(String key : Utils.db.getAllTagNamePos()) {
                    for(String value : tags) {
                        if(key.equals(value)) {
                            sb.append("―").append(key);
                        }
                    }
                }
                sb.append("―");

                item.setNote_01("〔tag〕" + sb + "〔∵〕" + html);
                item.setNote_00(sb.toString());
            }
        } else {
            // For a legacy row, setDiary converts the whole diary to the segment format with these
            // tags.
            StringBuilder sb = new StringBuilder();
            for(String key : Utils.db.getAllTagNamePos()) {
                for(String value : tags) {
                    if(key.equals(value)) {
                        sb.append("―").append(key);
                    }
                }
            }
            sb.append("―");

            setDiary(item, sb.toString());
        }

        Utils.db.updateDiary(item);
    }

    /**
     * The body is built from the legacy columns before any column is cleared, because
     * buildDiaryData reads them. Afterwards note_02 gets the plain text, photograph_01 the photo
     * names and note_00 the tags, and the legacy media, font, timestamp color and weather columns
     * are emptied.
     */
    public static void setDiary(Diary item, String tags) {
        String html = "〔tag〕" + tags + "〔∵〕" + buildDiaryData(item);

        item.setNote_01(html);
        item.setNote_02(itemNoteString(html));
        item.setPhotograph_01(itemPhotoData(html));
        item.setPhotograph_02("");
        item.setPrimaryPhoto("");
        item.setVideoPath("");
        item.setAudioName("");
        item.setMapPath("");
        item.setLocation("");
        item.setVideoTitle("");
        item.setNote_00(tags);
        item.setFont("");
        item.setTimestampColor("");
        item.setWeatherCondition("");
    }

    /**
     * Joins the trimmed raw contents of all 〔txt〕 segments with newlines; markup is neither parsed
     * nor removed.
     */
    public static String itemNoteString(String data) {
        String[] mixArray = data.split("〔∵〕");
        StringBuilder sb = new StringBuilder();
        for(String item : mixArray) {
            if(item.startsWith("〔txt〕")) {
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(item.substring(5).trim());
            }
        }
        return sb.toString();
    }

    /**
     * Joins photo names with 〔%〕. Example: 〔img〕a.jpg〔%〕1〔∵〕〔img〕b.jpg〔%〕0 gives a.jpg〔%〕b.jpg.
     */
    public static String itemPhotoData(String data) {
        String[] mixArray = data.split("〔∵〕");
        StringBuilder sb = new StringBuilder();
        for(String item : mixArray) {
            if(item.startsWith("〔img〕")) {
                String[] dataArray = item.substring(5).split("〔%〕");
                if(sb.length() > 0) {
                    sb.append("〔%〕");
                }
                sb.append(dataArray[0]);
            }
        }
        return sb.toString();
    }

    /**
     * Collects up to six existing files in body order: photos and drawings from the photo
     * directory, videos with fields as their .jpg thumbnail in the photo directory, and videos
     * without fields as the video file itself. Missing files are skipped and do not count toward
     * the limit.
     */
    public static ArrayList<String> itemPathArray(String data) {
        ArrayList<String> list = new ArrayList<>();

        if(!Utils.isEmpty(data)) {
            String[] mixArray = data.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕") || s.startsWith("〔dwg〕")) {
                    String name = s.substring(5);
                    if(name.contains("〔%〕")) {
                        name = name.split("〔%〕")[0];
                    }
                    String file = PathUtils.DIRECTORY_PHOTO + name;
                    if(new File(file).exists()) {
                        list.add(file);
                    }
                } else if(s.startsWith("〔vid〕")) {
                    String name = s.substring(5);
                    String file;
                    if(name.contains("〔%〕")) {
                        String[] infoArray = name.split("〔%〕", -1);
                        file = PathUtils.DIRECTORY_PHOTO + infoArray[0].replace(".mp4", ".jpg");
                    } else {
                        file = PathUtils.DIRECTORY_VIDEO + name;
                    }

                    if(new File(file).exists()) {
                        list.add(file);
                    }
                }

                // Checked after every segment, so the loop ends as soon as the sixth file is
                // found.
                if(list.size() >= 6) {
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Like itemPathArray, but returns the segment text with its marker kept and its fields cut
     * off, without checking that files exist and without a limit. Example: 〔vid〕v.mp4〔%〕Title
     * gives 〔vid〕v.mp4.
     */
    public static ArrayList<String> itemPhotoArray(String data) {
        ArrayList<String> list = new ArrayList<>();

        if(!Utils.isEmpty(data)) {
            String[] mixArray = data.split("〔∵〕");
            for (String s : mixArray) {
                if(s.startsWith("〔img〕") || s.startsWith("〔dwg〕")) {
                    String name = s;
                    if(name.contains("〔%〕")) {
                        name = name.split("〔%〕")[0];
                    }
                    list.add(name);
                } else if(s.startsWith("〔vid〕")) {
                    String name = s;
                    if(name.contains("〔%〕")) {
                        name = name.split("〔%〕", -1)[0];
                    }
                    list.add(name);
                }
            }
        }

        return list;
    }

}
