// Stand-in for LitePal (not served by any registry): the plain base class of the model classes.
package org.litepal.crud;

public class DataSupport {
}
