// Stand-in for xUtils' @Id (not served by any registry): marks the primary key field of a class
// stored by DbUtils. The stand-in stores the value the object holds (no AUTOINCREMENT).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
