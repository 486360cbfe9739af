/*
 * Turns the channel-list JSON into the shared tables in AppMain: kindKeys, an ordered list of Kind
 * entries, and kindVals, which maps each kind name to its channels. parse resets both tables and
 * walks the top-level object. It hands the data array to parseDataArr, which passes each item
 * object to parseDataItemObj. After that it adds the favourite and decoder kinds and restores the
 * saved kind and channel. The ExActCls it is given supplies chalTotalNum, which numbers channels
 * in order, and ScanChalListTask calls parse once and then release.
 */
package com.selvarel.parsers;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import player.ChannelInfo;

import com.selvarel.ExActCls;
import com.selvarel.datas.Kind;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.gqzb.cr.R;
import com.rendara.utils.AppAdapter;
import com.utils.AppMain;

import java.io.StringReader;
import java.util.ArrayList;

public class ChalListParser {
    private static final String TAG = "ChalListParser";
    private ExActCls actCls;
    /**
     * Reused across items: each category value is written into it just before the lookup in
     * kindKeys, so it stands only for the current item's category.
     */
    private Kind tmpKind;
    /**
     * The list stored under the all-channels kind; every accepted channel is added here as well as
     * to its own category.
     */
    private ArrayList<ChannelInfo> allList;
    /**
     * True when the package name ends in .cr; only then are items whose category equals crpdStr
     * kept.
     */
    private boolean isCR;
    private String crpdStr;

    public ChalListParser(ExActCls actCls){
        this.actCls = actCls;
        crpdStr = AppMain.getAppRes().getString(R.string.crpd);
        isCR = AppMain.getAppCtx().getPackageName().endsWith(".cr");
    }

    /**
     * Reads the array value of data, passing each object element to parseDataItemObj and skipping
     * any other element.
     */
    private void parseDataArr(JsonReader jsonReader, String curHost){
        boolean objOver = false;
        try{
            jsonReader.beginArray();
            while(jsonReader.hasNext()){
                JsonToken jt = jsonReader.peek();
                if(JsonToken.BEGIN_OBJECT.equals(jt)){
                    parseDataItemObj(jsonReader);
                }else if(JsonToken.END_OBJECT.equals(jt)){
                    jsonReader.endObject();
                    objOver = true;
                }else{
                    jsonReader.skipValue();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(!objOver){
                //如果结束有问题了
                //关闭下
                try{
                    jsonReader.endObject();
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * Reads one channel object: category, name and url are kept, type is read and dropped, and any
     * other field is skipped.
     */
    private void parseDataItemObj(JsonReader jsonReader){
        String cat = null;
        ChannelInfo cnlInfo = new ChannelInfo();
        try{
            jsonReader.beginObject();
            while(jsonReader.hasNext()){
                JsonToken jt = jsonReader.peek();
                if(JsonToken.NAME.equals(jt)){
                    String curName = jsonReader.nextName();
                    if(curName.equals("category")){
                        cat = jsonReader.nextString();
                        tmpKind.setName(cat);
                    }else if(curName.equals("type")){
                        jsonReader.nextString();
                    }else if(curName.equals("name")){
                        cnlInfo.setName(jsonReader.nextString());
                    }else if(curName.equals("url")){
                        cnlInfo.setUrl(jsonReader.nextString());
                    }else{
                        jsonReader.skipValue();
                    }
                }
            }
            // an item without a category has no kind to go to
            boolean checkF = cat != null && (isCR ? true : !tmpKind.getName().equals(crpdStr));
            // For example, in a package not ending in .cr an item whose category equals crpdStr is
            // dropped, while in a .cr package it is kept like any other.
            if(checkF){
                // The first item of a new category adds its Kind and an empty list, so kinds
                // appear in kindKeys in the order their first channel is met.
                if(AppMain.kindKeys.indexOf(tmpKind) < 0){
                    Kind tmp = new Kind();
                    tmp.setName(cat);
                    AppMain.kindKeys.add(tmp);
                    AppMain.kindVals.put(cat, new ArrayList<ChannelInfo>());
                }
                // Pre-increment numbers channels from 1: the first accepted item gets order 1, the
                // third gets 3, and the counter ends equal to the number of channels kept.
                cnlInfo.setOrder(++actCls.chalTotalNum);
                ArrayList<ChannelInfo> tmpList = AppMain.kindVals.get(cat);
                tmpList.add(cnlInfo);
                allList.add(cnlInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                // a failed read leaves the rest of this item, which is always an object here
                while(jsonReader.hasNext()){
                    jsonReader.skipValue();
                }
                jsonReader.endObject();
            }catch(Exception e){

            }
        }
    }

    /**
     * The tables are rebuilt even if the data array is missing; with no channels kept, only the
     * all-channels kind remains and the later extras are skipped.
     */
    public void parse(String jsonStr, String curHost) {
        if (TextUtils.isEmpty(jsonStr)) return;
        JsonReader jsonReader = null;
        StringReader stringReader = null;
        boolean objOver = false;
        tmpKind = new Kind();
        actCls.chalTotalNum = 0;
        if (AppMain.kindVals != null) {
            AppMain.kindVals.clear();
        }
        if (AppMain.kindKeys != null) {
            AppMain.kindKeys.clear();
        }
        // The old containers are cleared before being replaced, so any holder of the previous
        // objects sees them empty.
        AppMain.kindVals = new ArrayMap<>();
        AppMain.kindKeys = new ArrayList<>();
        // The all-channels kind is always first, so index 0 is the fallback kind below.
        Kind kind = new Kind();
        kind.setName(AppMain.getAppCtx().getString(R.string.all_tv));
        AppMain.kindKeys.add(kind);
        allList = new ArrayList<>();
        AppMain.kindVals.put(kind.getName(), allList);
        ArrayList<ChannelInfo> tmpList;
        try {
            stringReader = new StringReader(jsonStr);
            jsonReader = new JsonReader(stringReader);
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken jt = jsonReader.peek();
                if (JsonToken.NAME.equals(jt)) {
                    String curName = jsonReader.nextName();
                    if (curName.equals("data")) {
                        parseDataArr(jsonReader, curHost);
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (JsonToken.BEGIN_OBJECT.equals(jt)) {
                    jsonReader.endObject();
                    objOver = true;
                } else {
                    // data that parseDataArr could not begin
                    jsonReader.skipValue();
                }
            }
            // The favourites, saved-selection and decoder steps run only when at least one channel
            // was kept.
            if(actCls.chalTotalNum > 0){
                Kind scKind = new Kind();
                scKind.setName(AppMain.getAppRes().getString(R.string.sc_tv));
                AppMain.kindVals.put(scKind.getName(), new ArrayList<ChannelInfo>());
                AppMain.kindKeys.add(scKind);
                tmpList = AppMain.kindVals.get(scKind.getName());
                // Saved favourites are a list of names. Each name is wrapped in a ChannelInfo and
                // looked up in allList with indexOf, and the stored list is rewritten with only
                // the names found, or removed when none are found. For example, saved names A, B
                // and C with only B present leave the favourites holding B.
                ArrayList<String> chalList = (ArrayList<String>)AppAdapter.getInstance(AppMain.getAppCtx()).getObj("FAV-LIST");
                if(chalList != null){
                    int scTotal = chalList.size();
                    if(scTotal > 0){
                        ArrayList<String> newList = new ArrayList<>();
                        for(int i=0; i<scTotal; i++){
                            ChannelInfo chanInfo = new ChannelInfo();
                            chanInfo.setName(chalList.get(i));
                            int index = allList.indexOf(chanInfo);
                            if(index >= 0){
                                tmpList.add(allList.get(index));
                                newList.add(chanInfo.getName());
                            }
                        }
                        if(newList.size() > 0){
                            AppAdapter.getInstance(AppMain.getAppCtx()).saveObj("FAV-LIST", newList);
                        }else{
                            AppAdapter.getInstance(AppMain.getAppCtx()).remove("FAV-LIST");
                        }
                    }
                }
                String curKind = AppAdapter.getInstance(AppMain.getAppCtx()).getStr("CUR-KIND");
                tmpKind = new Kind();
                tmpKind.setName(curKind);
                // Kind.equals matches by name, so this finds the saved kind's position if that
                // kind still exists.
                AppMain.kindIndex = AppMain.kindKeys.indexOf(tmpKind);
                tmpList = AppMain.kindVals.get(curKind);
                // Falls back to index 0 when the saved kind is gone, has no list, or has an empty
                // list. chalNum is assigned inside the condition only when the first two tests
                // pass, so the fallback assigns it again. The all-channels list holds every kept
                // channel, so the fallback list is never empty here.
                if(AppMain.kindIndex < 0 || tmpList == null ||
                        (AppMain.chalNum = tmpList.size()) <= 0){
                    AppMain.kindIndex = 0;
                    tmpKind = AppMain.kindKeys.get(AppMain.kindIndex);
                    tmpList = AppMain.kindVals.get(tmpKind.getName());
                    AppMain.chalNum = tmpList.size();
                }
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.setName(AppAdapter.getInstance(AppMain.getAppCtx()).getStr("CUR-CHAL"));
                // A saved channel that is not in the chosen list gives -1, which is turned into 0,
                // the first channel.
                AppMain.curChalIndex = tmpList.indexOf(channelInfo);
                if(AppMain.curChalIndex < 0){
                    AppMain.curChalIndex = 0;
                }
                // The decoder kind is added last, with a two-entry list for hardware and software
                // decoding; kindNum is taken after it is added, so it includes this kind.
                String pdKindName = AppMain.getAppRes().getString(R.string.decoder);
                Kind decoderKind = new Kind();
                decoderKind.setName(pdKindName);
                AppMain.kindKeys.add(decoderKind);
                AppMain.kindNum = AppMain.kindKeys.size();
                ArrayList<ChannelInfo> decoderList = new ArrayList<>(2);
                ChannelInfo hwChannel = new ChannelInfo();
                hwChannel.setCategory(pdKindName);
                hwChannel.setName(AppMain.getAppRes().getString(R.string.hw_dec));
                decoderList.add(hwChannel);
                ChannelInfo sfChannel = new ChannelInfo();
                sfChannel.setCategory(pdKindName);
                sfChannel.setName(AppMain.getAppRes().getString(R.string.sf_dec));
                decoderList.add(sfChannel);
                AppMain.kindVals.put(decoderKind.getName(), decoderList);
                AppMain.selKindIndex = AppMain.kindIndex;
            }
        } catch (Exception e) {
            // On an unexpected error both tables are set to null rather than left half-built, so
            // readers of AppMain must handle null.
            e.printStackTrace();
            if(AppMain.kindVals != null) {
                AppMain.kindVals.clear();
                AppMain.kindVals = null;
            }
            if(AppMain.kindKeys != null) {
                AppMain.kindKeys.clear();
                AppMain.kindKeys = null;
            }
        } finally {
            if (!objOver) {
                try {
                    jsonReader.endObject();
                } catch (Exception e) {

                }
            }
            // Each close step swallows its own error so that the later ones still run.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception e) {

                }
            }
            if (stringReader != null) {
                try {
                    stringReader.close();
                } catch (Exception e) {

                }
            }
        }
    }
    /**
     * Drops the references to the host and the shared lists; the tables in AppMain keep their
     * contents.
     */
    public void release(){
        actCls = null;
        tmpKind = null;
        allList = null;
    }
}
