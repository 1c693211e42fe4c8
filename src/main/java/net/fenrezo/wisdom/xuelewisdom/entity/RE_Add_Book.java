/*
 * Response carrying a list of M_Book entries in books, on top of the RE_Result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Add_Book extends RE_Result {


    /**
     * books : [{"bookId":"string","bookName":"string","coverUrl":"string","bookUrl":"string","customBookId":854,"version":553,"lastacctime":323232}]
     */

    public ArrayList<M_Book> books;

}
