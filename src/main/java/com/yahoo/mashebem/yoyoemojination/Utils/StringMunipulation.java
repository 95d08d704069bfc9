/*
 * Static helpers that pull pieces out of free text and reshape strings. getLinks and getTags scan
 * the input one character at a time, keeping each marked run up to the next space, then strip
 * spaces and join the runs with separators; getPrize cuts fixed offsets around a labelled match.
 * The methods that take a Context read their search and replacement strings from app resources, so
 * their results depend on those resources.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;

import com.yahoo.mashebem.yoyoemojination.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMunipulation {

    /**
     * Replaces every space in username with the R.string.period resource; a null username throws a
     * NullPointerException.
     */
    public static String condenseUsername(String username, Context context){
        String search = context.getString(R.string.period);
        String replace = " ";

        return username.replace(replace, search);

    }

    static String getLinks(String str) {
        StringBuilder matched = new StringBuilder();
        String https = "https://", space = " ", http = "http://",comma = ",";
        Pattern p = Pattern.compile(https);
        Matcher m = p.matcher(str);
        while (m.find()) {
            matched.append(https);
            char [] content = str.substring(m.end()).toCharArray();
            boolean bool = true;

            for (char a : content) {
                if (bool)
                    matched.append(a);
                if (a == ' ')
                    bool = false;
            }
        }
        p = Pattern.compile(http);
        m = p.matcher(str);
        while (m.find()) {
            matched.append(http);
            char [] content = str.substring(m.end()).toCharArray();
            boolean bool = true;

            for (char a : content) {
                if (bool)
                    matched.append(a);
                if (a == ' ')
                    bool = false;
            }
        }
        String tags = matched.toString();
        tags = tags.replace(space, "");
        tags = tags.replace(https, comma + https);
        tags = tags.replace(http, comma + http);
        tags.toLowerCase();

        if(tags.length() > 0) {
            return tags.substring(1,tags.length());
        }else {
            return "";
        }
    }


    /**
     * Keeps each run from a '#' through the next space, then removes spaces, swaps each
     * hasttag_sign resource for the coma_tag resource, lowercases, and drops the first character.
     * For "Hi #Fun day" the run is "#Fun ", which becomes "#Fun" before the swap; text with no '#'
     * returns "".
     */
    public static String getTags(String str, Context context){
        StringBuilder matched = new StringBuilder();
        char [] content = str.toCharArray();
        boolean bool = false;
        for(char a: content){
            if(a == '#'){
                bool = true;
                matched.append(a);
            }else if(bool){
                matched.append(a);
            }
            if(a == ' '){
                bool = false;
            }
        }
        String tags = matched.toString();
        tags = tags.replace(" ", "");
        tags = tags.replace(context.getString(R.string.hasttag_sign), context.getString(R.string.coma_tag));
        tags = tags.toLowerCase();

        if(tags.length() > 0){
            return tags.substring(1);
        }else{
            return "";
        }
    }


    public static String getPrize(String str, Context context){

        // The resource text is compiled as a regular expression, so any regex metacharacters in it
        // act as such.
        Pattern p = Pattern.compile(context.getString(R.string.prize) + context.getString(R.string.full_colon));
        Matcher m = p.matcher(str);
        String theValue;
        if (m.find()) {

            // Builds the value from the 15 characters lying 6 to 21 past the match, a spacer and a
            // newline, then the match plus the 4 characters after it; str must run at least 21
            // characters past the match, or substring throws.
            theValue = str.substring(m.end()+6, m.end() + 21) + "       \n" + str.substring(m.start(), m.end() + 4);
        }else {
            theValue = "";
        }
        return theValue;
    }

    public static String replaceSpace(String str){
        return str.replace(" ","");
    }


}
