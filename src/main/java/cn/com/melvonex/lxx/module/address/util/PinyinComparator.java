/*
 * Orders contacts by first letter and puts "#" entries after all others.
 */
package cn.com.melvonex.lxx.module.address.util;

import cn.com.melvonex.lxx.module.address.bean.Contact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact cta1, Contact cta2) {

        // Two "#" contacts tie. Otherwise plain compareTo applies, so "A" against "#" gives -1.
        return cta1.getFirstLetter().equals("#") ? (cta2.getFirstLetter().equals("#") ? 0 : 1) : cta2.getFirstLetter().equals("#") ? -1 : cta1.getFirstLetter().compareTo(cta2.getFirstLetter());
    }
}
