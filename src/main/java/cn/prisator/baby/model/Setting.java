/*
 * Holds the values fetched by ServerApi.getSetting from setting-public.json: a set of plain string
 * fields plus a nested PagesBean. Any field whose key is missing from the file stays null. Every
 * field has a getter and a setter, so values can also be replaced after loading. Nothing here
 * validates or parses the strings; version fields, for example, are kept as raw text, and
 * comparing them is left to callers.
 */
package cn.prisator.baby.model;

public class Setting {

    private String navi;
    private String api;
    private String appkey;
    private String name;
    private String version;
    private String logo;
    /**
     * Null when the file has no pages object, so callers must check it before reading any page
     * entry.
     */
    private PagesBean pages;
    private String pad_version;
    private String android;
    private String pad;
    private String ios;
    private String android_content;
    private String pad_content;

    public String getNavi() {
        return navi;
    }

    public void setNavi(String navi) {
        this.navi = navi;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public PagesBean getPages() {
        return pages;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    public String getPad_version() {
        return pad_version;
    }

    public void setPad_version(String pad_version) {
        this.pad_version = pad_version;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getPad() {
        return pad;
    }

    public void setPad(String pad) {
        this.pad = pad;
    }

    public String getIos() {
        return ios;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }

    public String getAndroid_content() {
        return android_content;
    }

    public void setAndroid_content(String android_content) {
        this.android_content = android_content;
    }

    public String getPad_content() {
        return pad_content;
    }

    public void setPad_content(String pad_content) {
        this.pad_content = pad_content;
    }

    /**
     * Covers only navi through pages; pad_version, android, pad, ios and both content fields are
     * left out of the text. Null string fields print inside the quotes, as navi='null', and pages
     * prints through PagesBean.toString or as null.
     */
    @Override
    public String toString() {
        return "Setting{" +
                "navi='" + navi + '\'' +
                ", api='" + api + '\'' +
                ", appkey='" + appkey + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", logo='" + logo + '\'' +
                ", pages=" + pages +
                '}';
    }

    /**
     * Nested object for the pages entry, holding four strings that are each null when the file
     * leaves them out.
     */
    public static class PagesBean {

        private String download;
        private String family;
        private String content;
        private String pictureBook;

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getFamily() {
            return family;
        }

        public void setFamily(String family) {
            this.family = family;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPictureBook() {
            return pictureBook;
        }

        public void setPictureBook(String pictureBook) {
            this.pictureBook = pictureBook;
        }

        /**
         * Unlike the outer toString, this one lists all four fields; with only download set to x,
         * it gives PagesBean{download='x', family='null', content='null', pictureBook='null'}.
         */
        @Override
        public String toString() {
            return "PagesBean{" +
                    "download='" + download + '\'' +
                    ", family='" + family + '\'' +
                    ", content='" + content + '\'' +
                    ", pictureBook='" + pictureBook + '\'' +
                    '}';
        }
    }
}
