package com.belroria.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A media made of parts (e.g. the pages of a document), fetched in order by SpliceDownloader.
 */
public class SpliceSource {
    public String id;
    public List<SpliceItem> items = new ArrayList<SpliceItem>();
}
