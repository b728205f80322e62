package com.rt250.bt4demo.bean;

/**
 * A tag read by the reader: from an ASCII active report (epc and tid, the tid being its id) or
 * from a scan answer (tag type, a DataUtil code, and id).
 */
public class TagInfo {
    private String epc;
    private String id;
    private byte tagType;

    public TagInfo(String epc, String tid) {
        this.epc = epc;
        this.id = tid;
    }

    public TagInfo(byte tagType, String id) {
        this.tagType = tagType;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public byte getTagType() {
        return tagType;
    }

    @Override
    public String toString() {
        return "TagInfo{epc=" + epc + ", id=" + id + ", tagType=" + tagType + "}";
    }
}
