/*
 * Empty subclass of BaseUtil that search engine implementations extend; it adds no members.
 */
package com.jaldarix.core.search.engine;

import com.jaldarix.core.base.utils.BaseUtil;

public class BaseSearchEngine extends BaseUtil {

}
