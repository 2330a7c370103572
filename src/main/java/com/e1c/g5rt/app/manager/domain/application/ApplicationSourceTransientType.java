package com.e1c.g5rt.app.manager.domain.application;

/*
 * Приложение в момент когда его архив расположен вне каталога.
 */
public enum ApplicationSourceTransientType {

	/* Архив в tempStorage/ */
	TEMPSTORAGE,
	/* Архив в resourses/ в jar-файле */
	IN_JAR


}
