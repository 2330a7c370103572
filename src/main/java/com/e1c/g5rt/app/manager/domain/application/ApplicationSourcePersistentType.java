package com.e1c.g5rt.app.manager.domain.application;

/*
 * Приложение в момент когда его архив сохранен в каталоге.
 */
public enum ApplicationSourcePersistentType {

	/* архив распакован в целевом каталоге. */
	EXPANDED_ARCHIVE_DIRECTORY,
	/* архив в виде файла. */
	ARCHIVE_FILE
}
