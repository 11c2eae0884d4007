/*
 * Turns a list of installation records, one string array per record, into the three inputs of
 * Monitor_adapter: group titles, per-record flags and per-record detail strings. All three follow
 * the record's position in the list. The type argument selects which fields serve as the title and
 * as identifiers. Records need at least nine entries for getData.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;

import com.quarara.combiEasy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Monitor_items {

    ArrayList<String> titoli;
    ArrayList<String[]> list;
    HashMap<Integer, List<Boolean>> infoList;
    Context ctx;

    public Monitor_items(ArrayList<String[]> list,int type, Context ctx) {
        this.ctx = ctx;
        titoli = new ArrayList<>();
        for(int i=0;i<list.size();i++) {
            // An empty field 1 is replaced with the localized not-available text directly in the
            // caller's arrays, so later reads by getData see the replacement.
            if(list.get(i)[1].isEmpty()) {
                list.get(i)[1] = this.ctx.getString(R.string.nonDisp);
            }
            // Type 0 uses field 0 as the title, type 1 uses field 2, and any other value uses
            // field 1.
            if(type==0) {
                titoli.add(list.get(i)[0]);
            } else if(type==1) {
                titoli.add(list.get(i)[2]);
            } else {
                titoli.add(list.get(i)[1]);
            }
        }
        this.list = list;
    }

    public ArrayList<String> getTitoli() {
        return titoli;
    }

    /**
     * Rebuilds the map on each call. The three flags are, in order: field 5 equals "CONNESSA AL
     * CLOUD", field 6 holds an anomaly, and field 7 is not "1".
     */
    public HashMap<Integer, List<Boolean>> getInfo() {
        infoList = new HashMap<>();
        ArrayList<Boolean> elements = null;
        for(int i=0;i<list.size();i++) {
            elements = new ArrayList<>();
            if(list.get(i)[5].equalsIgnoreCase("CONNESSA AL CLOUD")) {
                elements.add(true);
            } else {
                elements.add(false);
            }
            if(list.get(i)[6].isEmpty()) {
                elements.add(false);
            } else {
                // Field 6 counts as an anomaly only when it is non-empty and differs, ignoring
                // case, from both the localized not-available text and the no-anomaly text.
                if(list.get(i)[6].equalsIgnoreCase(ctx.getString(R.string.nonDisp)) || list.get(i)[6].equalsIgnoreCase(ctx.getString(R.string.noAnom))) {
                    elements.add(false);
                } else {
                    elements.add(true);
                }
            }
            if(list.get(i)[7].equalsIgnoreCase("1")) {
                elements.add(false);
            } else {
                elements.add(true);
            }
            infoList.put(i,elements);
        }
        return infoList;
    }

    /**
     * Accepts only 10 or 11 characters. Padding a 10-character value with "0" and then dropping
     * the first character leaves the last 10 characters in both cases.
     */
    private boolean isMultivoxSN(String sn) {
        if(sn.length()<10 || sn.length()>11)
            return false;
        if(sn.length()==10)
            sn = "0"+sn;

        sn = sn.substring(1);
        int code = 0;
        // decode the first two characters as base-36 digits
        for(int i=0; i<= 1; i++)
        {
            byte c = (byte)sn.charAt(i);
            // Digits are offset by '0' and letters by '7' (ASCII 55), so 'A' becomes 10; for
            // example, "1A" gives 1×36 + 10 = 46.
            c -= c < 'A' ? '0' : '7';

            code += c * (i == 0 ? 36 : 1);
        }

        if(code==579)
            return true;
        return false;
    }

    public HashMap<Integer, List<String>> getData(int type) {
        HashMap<Integer, List<String>> map = new HashMap<>();
        for(int i=0;i<list.size();i++) {
            List<String> portList = new ArrayList<>();
            // A match adds a programming header first, giving seven rows, which Monitor_adapter
            // styles as a header.
            if(isMultivoxSN(list.get(i)[0])) {
                portList.add(ctx.getString(R.string.programmazione));
            }
            // Type 0 lists fields 1 and 2, type 1 lists fields 0 and 1, and any other type lists
            // fields 0 and 2. These are followed by cloud status (5), service (3), anomaly (6) and
            // maintenance (8).
            if(type==0) {
                portList.add(list.get(i)[1]);
                portList.add(list.get(i)[2]);
            } else if(type==1) {
                portList.add(list.get(i)[0]);
                portList.add(list.get(i)[1]);
            } else {
                portList.add(list.get(i)[0]);
                portList.add(list.get(i)[2]);
            }
            portList.add(list.get(i)[5]);
            // When field 4 equals "1", the localized expiry label is added in parentheses after
            // the service text.
            if(list.get(i)[4].equalsIgnoreCase("1")) {
                portList.add(list.get(i)[3]+" ("+ctx.getString(R.string.scad)+")");
            } else {
                portList.add(list.get(i)[3]);
            }
            // An empty field 6 shows the localized no-anomaly text, and getInfo treats the same
            // empty field as no anomaly.
            if(list.get(i)[6].isEmpty()) {
                portList.add(ctx.getString(R.string.noAnom));
            } else {
                portList.add(list.get(i)[6]);
            }
            portList.add(list.get(i)[8]);
            map.put(i,portList);
        }
        return map;
    }
}
