/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.model;

import java.util.List;

import lombok.Data;

/**
 * 导出 Excel 的数据：表名、表头与各行。
 */
@Data
public class ExcelData {
    private String name;
    private List<String> titles;
    private List<List<Object>> rows;
}
