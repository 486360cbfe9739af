/*
 * Reads a payment response JSON string for its msg text and the data.client.recharge_days value,
 * using a streaming JsonReader with one method per nesting level (parse, parseData, parseClient).
 * The data member is entered only when code has already been read as 0, so the result depends on
 * code appearing earlier in the object. Results stay in the fields across calls until release()
 * clears them, and the getters return them.
 */
package com.rendara.handler;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

public class PayParser {

    /**
     * Read whatever the code is, since msg is not gated on code.
     */
    private String msgStr;
    private String rechargeDays;

    /**
     * Stores data.client.recharge_days as a string, and ignores every other member of client.
     */
    private void parseClient(JsonReader jsonReader) {
        boolean unknownDataEnd = false;
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("recharge_days")) {
                        rechargeDays = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                } else if(JsonToken.END_OBJECT.equals(jsonToken)) {
                    unknownDataEnd = true;
                    jsonReader.endObject();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Closes the client object unless the loop already did, so parseData's loop can
            // continue; a failure here is swallowed.
            if(!unknownDataEnd) try{jsonReader.endObject();}catch (Exception e){}
        }
    }

    /**
     * Only "client" is parsed; other members of data are skipped whole.
     */
    private void parseData(JsonReader jsonReader) {
        boolean unknownDataEnd = false;
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("client")){
                        parseClient(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else if(JsonToken.END_OBJECT.equals(jsonToken)) {
                    unknownDataEnd = true;
                    jsonReader.endObject();
                } else {
                    // a client parseClient could not begin or finish
                    jsonReader.skipValue();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(!unknownDataEnd) try{jsonReader.endObject();}catch (Exception e){}
        }
    }

    /**
     * A null or empty content returns at once. Fields are never cleared here, so a response
     * without recharge_days leaves the value from an earlier parse in place.
     */
    public void parse(String content) {
        if(TextUtils.isEmpty(content)) return;
        StringReader stringReader = new StringReader(content);
        JsonReader jsonReader = new JsonReader(stringReader);
        boolean unknownDataEnd = false;
        try {
            jsonReader.beginObject();
            String name;
            int code = -1;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("code")){
                        code = jsonReader.nextInt();
                    } else if(name.equals("msg")){
                        msgStr = jsonReader.nextString();
                    } else if(name.equals("data") && code == 0){
                        parseData(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else if(JsonToken.END_OBJECT.equals(jsonToken)) {
                    unknownDataEnd = true;
                    jsonReader.endObject();
                } else {
                    // data that parseData could not begin
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(!unknownDataEnd) try{jsonReader.endObject();}catch (Exception e){}
            try{jsonReader.close();}catch (Exception e){}
            try{stringReader.close();}catch (Exception e){}
        }
    }

    /**
     * Clears both results; call it between responses so earlier values do not carry over.
     */
    public void release() {
        msgStr = null;
        rechargeDays = null;
    }

    public String getMsg() {
        return msgStr;
    }

    public String getRechargeDays(){
        return rechargeDays;
    }
}
