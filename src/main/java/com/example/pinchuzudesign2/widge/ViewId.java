package com.example.pinchuzudesign2.widge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field of a PublicMessageActivity subclass with the id of its view;
 * PublicMessageActivity.setContentView fills the field with findViewById(id).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
	int id();
}
