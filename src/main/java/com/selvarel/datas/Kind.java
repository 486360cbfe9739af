/*
 * Holds one channel category by name, with counters for its list mode, pages and channels.
 * Equality is by name, so a list can find a stored kind with a fresh instance.
 */
package com.selvarel.datas;

import android.text.TextUtils;

public class Kind {
    private String name;
    private int listMod;
    private int pageNum;
    private int chalNum;

    public int getChalNum() {
        return chalNum;
    }

    public int getListMod() {
        return listMod;
    }

    public String getName() {
        return name;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setChalNum(int chalNum) {
        this.chalNum = chalNum;
    }

    public void setListMod(int listMod) {
        this.listMod = listMod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o.getClass() == Kind.class){
            Kind k = (Kind)o;
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(k.getName())){
                if(k.getName().equals(name)){
                    return true;
                }
            }
        }
        return super.equals(o);
    }
}
