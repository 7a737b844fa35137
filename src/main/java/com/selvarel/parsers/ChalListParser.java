/*
 * Turns a JSON channel-list string into the shared AppMain tables: idChalMap keyed by channel id,
 * kindKeys as the ordered list of kinds, and kindVals mapping each kind name to its channel list.
 * parse resets those tables, streams the top-level object with a JsonReader and hands the "data"
 * value to parseDataArr, which calls parseDataItemObj for each element. When at least one channel
 * is kept, parse sorts the all-channels list, builds the favourites kind, restores the saved kind
 * and channel positions, and appends the pay and decoder kinds. Call release only after the last
 * parse.
 */
package com.selvarel.parsers;

import android.text.TextUtils;

import com.selvarel.ExActCls;
import com.selvarel.datas.ChalItem;
import com.selvarel.datas.Kind;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.gqzb.tw.R;
import com.linklib.utils.AppAdapter;
import com.utils.AppMain;
import com.utils.LinkedObjMap;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChalListParser {

    private static final String TAG = "ChalListParser";
    private ExActCls actCls;
    /**
     * Scratch kind whose name each parsed item overwrites, so it only ever holds the last category
     * read.
     */
    private Kind tmpKind;
    /**
     * Same list object that parse stores under the all-channels kind, so items appended here show
     * up in kindVals without a second put.
     */
    private ArrayList<ChalItem> allList;
    /**
     * Category text an item must match exactly to be kept, read once from resources when the
     * parser is built.
     */
    private String needKind;

    public ChalListParser(ExActCls _actCls) {
        actCls = _actCls;
        needKind = AppMain.getAppRes().getString(R.string.need_kind);
    }

    /**
     * Reads the array under "data"; any exception is printed and swallowed, so items added before
     * it stay in the tables.
     */
    private void parseDataArr(JsonReader reader) {
        boolean objFinished = false;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken nextToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(nextToken)) {
                    parseDataItemObj(reader);
                } else if (JsonToken.END_OBJECT.equals(nextToken)) {
                    reader.endObject();
                    objFinished = true;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (!objFinished) {
                try {
                    reader.endObject();
                } catch (Exception ignore2) {
                }
            }
        }
    }

    private void parseDataItemObj(JsonReader reader) {
        // The item is built locally and reaches allList and idChalMap only after all its fields
        // are read and the filter passes.
        final ChalItem _item = new ChalItem();
        String kindName = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken nextToken = reader.peek();
                if (JsonToken.NAME.equals(nextToken)) {
                    String tmpName = reader.nextName();
                    if (tmpName.equals("category")) {
                        kindName = reader.nextString();
                        tmpKind.setName(kindName);
                    } else if (tmpName.equals("type")) {
                        reader.nextString();
                    } else if (tmpName.equals("name")) {
                        _item.setName(reader.nextString());
                    } else if (tmpName.equals("url")) {
                        _item.setUrl(reader.nextString());
                    } else if (tmpName.equals("id")) {
                        // The id is read as a string and converted, so "id":"abc" throws
                        // NumberFormatException, the catch below skips the add and the item is
                        // dropped.
                        _item.setId(Integer.valueOf(reader.nextString()));
                    } else {
                        reader.skipValue();
                    }

                }
            }

            // only channels of the required kind with a valid id are kept
            if (!TextUtils.isEmpty(kindName) && kindName.equals(needKind) && _item.getId() > 0) {
                _item.setKind(kindName);
                // This counter is what parse later checks to decide whether to build the remaining
                // kinds.
                actCls.chalTotalNum++;
                allList.add(_item);
                AppMain.idChalMap.put(_item.getId(), _item);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            try {
                // fields left after a failure are skipped, so the reader ends past this item
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endObject();
            } catch (Exception ignore2) {
            }
        }

    }

    public void parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        // Recreated on every parse so the scratch kind starts empty.
        tmpKind = new Kind();

        actCls.chalTotalNum = 0;
        if (AppMain.kindVals != null) {
            AppMain.kindVals.clear();
        }
        if (AppMain.kindKeys != null) {
            AppMain.kindKeys.clear();
        }

        if (AppMain.idChalMap != null) {
            AppMain.idChalMap.clear();
        }

        // Fresh maps replace the cleared ones, so any earlier reference to the old tables sees
        // them empty.
        AppMain.idChalMap = new LinkedObjMap<>();
        AppMain.kindVals = new LinkedObjMap<>();
        AppMain.kindKeys = new ArrayList<>();

        Kind allKind = new Kind();
        allKind.setName(AppMain.getAppCtx().getString(R.string.all_tv));
        // The all-channels kind is added first, making it index 0, which the fallback below relies
        // on.
        AppMain.kindKeys.add(allKind);

        allList = new ArrayList<>();
        AppMain.kindVals.put(allKind.getName(), allList);

        StringReader strReader = new StringReader(jsonStr);
        JsonReader jsonReader = new JsonReader(strReader);

        boolean objFinished = false;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken nextToken = jsonReader.peek();
                if (JsonToken.NAME.equals(nextToken)) {
                    switch (jsonReader.nextName()) {
                        case "data":
                            parseDataArr(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                } else if (JsonToken.BEGIN_OBJECT.equals(nextToken)) {
                    jsonReader.endObject();
                    objFinished = true;
                } else {
                    // a "data" value that isn't an array is left unread by parseDataArr
                    jsonReader.skipValue();
                }
            }
            // With no kept channel, kindVals holds only the empty all-channels list and the saved
            // positions are left untouched.
            if (actCls.chalTotalNum > 0) {
                Collections.sort(allList);

                Kind scKind = new Kind();
                scKind.setName(AppMain.getAppRes().getString(R.string.sc_tv));
                AppMain.kindVals.put(scKind.getName(), new ArrayList<>());
                AppMain.kindKeys.add(scKind);
                final ArrayList<ChalItem> scKindList = AppMain.kindVals.get(scKind.getName());

                // The stored favourites are names; each is matched through indexOf on a probe
                // ChalItem holding only that name.
                final ArrayList<String> favList = (ArrayList<String>)
                        AppAdapter.getInstance().getObj("FAV-LIST");
                if (favList != null) {
                    final int fSize = favList.size();
                    if (fSize > 0) {
                        ChalItem tmpInd;
                        int tmpIndex;
                        final ArrayList<String> delDatas = new ArrayList<>();
                        for (int ii = 0; ii < fSize; ii++) {
                            tmpInd = new ChalItem();
                            tmpInd.setName(favList.get(ii));
                            if ((tmpIndex = allList.indexOf(tmpInd)) >= 0) {
                                scKindList.add(allList.get(tmpIndex));
                                delDatas.add(tmpInd.getName());
                            }
                        }
                        if(delDatas.size() > 0) {
                            // The stored list is replaced by the names that matched, so a
                            // favourite absent from this channel list is dropped from storage; if
                            // none matched the key is removed.
                            AppAdapter.getInstance().saveObj("FAV-LIST", delDatas);
                        } else {
                            AppAdapter.getInstance().remove("FAV-LIST");
                        }
                    }
                }

                String curKindStr = AppAdapter.getInstance().getStr("CUR-KIND");
                Kind tmpKind = new Kind();
                tmpKind.setName(curKindStr);

                // The lookup runs before the pay and decoder kinds are appended, so a saved name
                // of either yields -1 here and falls back to index 0.
                AppMain.kindIndex = AppMain.kindKeys.indexOf(tmpKind);
                List<ChalItem> chals = AppMain.kindVals.get(curKindStr);
                if (AppMain.kindIndex >= 0 && chals != null) {
                    AppMain.chalNum = chals.size();
                }
                // fall back to the first kind when the saved one is missing or empty
                if (AppMain.kindIndex < 0 || chals == null || AppMain.chalNum <= 0) {
                    // Example: a saved kind "X" not in kindKeys gives -1, so the all-channels kind
                    // is chosen and chalNum becomes the size of allList.
                    AppMain.kindIndex = 0;
                    tmpKind = AppMain.kindKeys.get(AppMain.kindIndex);
                    chals = AppMain.kindVals.get(tmpKind.getName());
                    AppMain.chalNum = chals.size();
                }

                ChalItem tmpChal = new ChalItem();
                tmpChal.setName(AppAdapter.getInstance().getStr("CUR-CHAL"));

                // A saved channel not found in the chosen kind's list resets the position to the
                // first channel.
                AppMain.curChalIndex = chals.indexOf(tmpChal);
                if (AppMain.curChalIndex < 0) {
                    AppMain.curChalIndex = 0;
                }

                Kind payKind = new Kind();
                payKind.setName(AppMain.getAppRes().getString(R.string.pay_kind));
                // The pay kind gets a key but no kindVals entry, so a lookup of its name returns
                // null.
                AppMain.kindKeys.add(payKind);

                String disName = AppMain.getAppRes().getString(R.string.decoder);
                Kind decoKind = new Kind();
                decoKind.setName(disName);
                AppMain.kindKeys.add(decoKind);
                // Counts every key: all, favourites, pay and decoder, so four when this branch
                // runs.
                AppMain.kindNum = AppMain.kindKeys.size();

                ArrayList<ChalItem> tmpL = new ArrayList<>(2);
                ChalItem tmpItem = new ChalItem();
                tmpItem.setKind(disName);
                tmpItem.setName(AppMain.getAppRes().getString(R.string.hw_dec));
                tmpL.add(tmpItem);

                tmpItem = new ChalItem();
                tmpItem.setKind(disName);
                tmpItem.setName(AppMain.getAppRes().getString(R.string.sf_dec));
                tmpL.add(tmpItem);

                AppMain.kindVals.put(decoKind.getName(), tmpL);
                // The selected kind starts equal to the restored current kind.
                AppMain.selKindIndex = AppMain.kindIndex;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On failure both kind tables become null, so readers of AppMain must handle null
            // rather than empty tables.
            if (AppMain.kindVals != null) {
                AppMain.kindVals.clear();
                AppMain.kindVals = null;
            }
            if (AppMain.kindKeys != null) {
                AppMain.kindKeys.clear();
                AppMain.kindKeys = null;
            }
        } finally {
            // The reader is closed afterwards whether parsing succeeded or not, and every close
            // error is ignored.
            if (!objFinished) {
                try {
                    jsonReader.endObject();
                } catch (Exception ignored) {
                }
            }
            try {
                jsonReader.close();
            } catch (Exception ignored) {
            }
            try {
                strReader.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * parse uses actCls before its try block, so it must not be called after release.
     */
    public void release() {
        actCls = null;
        tmpKind = null;
        allList = null;
    }

}
