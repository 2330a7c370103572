/*
 * Declares the localizable catalogue of texts for commands run on applications, each method
 * carrying its Russian default text in @RuString. Callers do not implement it; they use the shared
 * Messages instance. Most methods take no arguments and return a short lower-case phrase naming
 * one command. Three methods, cannotMoveState, unknownNameType and invalidFormat, return full
 * sentences whose numbered placeholders match their parameters in order.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Локализуемый список сообщений выполнения команд над приложениями.
 */
@Localizable
public interface IMessageList {
  /**
   * Interface fields are implicitly public, static and final, so this is the one instance every
   * caller shares. The factory builds it from this interface.
   */
  public static final IMessageList Messages = LocalizableFactory.create(IMessageList.class);

  /**
   * Parameterless entries like this one (disconnect a user) have no placeholders, so their text is
   * returned as written; new command entries follow the same infinitive-phrase form.
   */
  @RuString("отключить пользователя")
  String disconnect();
  
  @RuString("переподключить пользователя")
  String reconnect();

  @RuString("прочитать информацию о настройках доступа")
  String readUserAccessInfo();

  @RuString("установить настройки подключения")
  String writeConnectionSettings();

  @RuString("прочитать настройки подключения")
  String readConnectionSettings();

  @RuString("установить пользователю признак администратора")
  String setAdmin();

  @RuString("пересчитать права доступа")
  String recomputeAccessControl();

  @RuString("применить настройки подключения к БД")
  String applyDatabaseSettings();

  /**
   * Placeholder {0} takes applicationId, {1} fromState and {2} toState, in parameter order, so
   * swapping the two state parameters would swap which state the sentence calls the source and
   * which the target.
   */
  @RuString("Приложение \"{0}\" не может быть переведено из состояния \"{1}\" в состояние \"{2}\".")
  String cannotMoveState(G5ApplicationId applicationId, ApplicationStateType fromState, ApplicationStateType toState);

  /**
   * Placeholder {0} is the source name and {1} the directory; the sentence says the source could
   * not be created because that directory is not supported.
   */
  @RuString("Источник приложения по имени \"{0}\" не может быть создан, т.к. директория \"{1}\" не поддерживается.")
  String unknownNameType(String name, String directory);

  @RuString("импортировать приложени")
  String importApp();
  
  @RuString("сделать контрольную точку")
  String makeSafepoint();
  
  @RuString("экспортировать проект приложения")
  String exportProject();
  
  @RuString("восстановить приложение из контрольной точки")
  String restoreFromSafepoint();

  @RuString("установить максимальный размер данных для загрузки")
  String setMaxUploadSize();
  
  @RuString("установить доступ на загрузку данных анонимным пользователем")
  String setAnonymousUserDataUploadPermission();
  
  /**
   * This entry and the next two cover the object storage: starting garbage collection, starting
   * reorganization and reading its size.
   */
  @RuString("запустить сборку мусора в объектном хранилище")
  String binaryGc();
  
  @RuString("запустить реорганизацию объектного хранилища")
  String binaryReorganize();
  
  @RuString("получить размер объектного хранилища")
  String binaryGetSize();
  
  /**
   * Scheduled-job and integration-bus autostart each get a separate enable and disable entry
   * rather than one entry with a flag parameter.
   */
  @RuString("включить автозапуск сервиса запланированных заданий")
  String enableAutoScheduledJobs();
  
  @RuString("отключить автозапуск сервиса запланированных заданий")
  String disableAutoScheduledJobs();
  
  @RuString("включить автозапуск сервиса интеграционной шины")
  String enableAutoEsb();
  
  @RuString("отключить автозапуск сервиса интеграционной шины")
  String disableAutoEsb();

  @RuString("конвертировать данные и обновить приложение.")
  String convertAndUpdate();

  /**
   * The text here names the infobase publication address, while setPublicationUri further down
   * says only publication address, so the two phrases stay distinguishable.
   */
  @RuString("установить адрес публикации информационной базы")
  String writeV8Url();

  @RuString("зарегистрировать HTTP API")
  String writeApiClinet();

  @RuString("зарегистрировать информацию о настройках доступа")
  String writeUserAccessInfo();
  
  @RuString("переприменить проект приложения")
  String reapply();

  /**
   * Only one placeholder, filled from name; the text says the name could not be used because it
   * does not consist of two segments.
   */
  @RuString("Источник приложения по имени \"{0}\" не может быть создан, т.к. он не состоит из двух сегментов.")
  String invalidFormat(String name);
  
  @RuString("повторить инициализацию приложения")
  String retryInit();

  @RuString("установить описание приложения")
  String setDesc();

  @RuString("установить разрешения приложения")
  String setPermissions();

  /**
   * Updating the application and rolling back its metadata update are separate entries, so a
   * failure text can name which of the two was attempted.
   */
  @RuString("обновить приложение")
  String update();

  @RuString("отменить обновление метаданных приложения")
  String rollbackUpdate();

  @RuString("удалить приложение")
  String delete();

  @RuString("подключить пользователя")
  String connect();

  /**
   * Starting, stopping and fast stopping are three distinct phrases, the last differing only by
   * the word for quickly.
   */
  @RuString("запустить приложение")
  String start();

  @RuString("остановить приложение")
  String stop();
  
  @RuString("быстро остановить приложение")
  String stopFast();
  
  @RuString("создать приложение")
  String create();

  @RuString("конвертировать данные приложения")
  String convert();

  @RuString("экспортировать приложение")
  String export();

  @RuString("установить имя приложения")
  String setDisplayName();

  @RuString("установить локаль по умолчанию")
  String setDefaultLocale();

  /**
   * Binary data storages can be connected, disconnected or made the default, each with its own
   * text.
   */
  @RuString("подключить хранилище двоичных данных")
  String connectStorage();

  @RuString("отключить хранилище двоичных данных")
  String disconnectStorage();

  @RuString("изменить хранилище двоичных данных по умолчанию")
  String setDefaultStorage();

  /**
   * User lists have matching entries for connecting, disconnecting, listing and choosing the
   * default list for an application.
   */
  @RuString("подключить списки пользователей к приложению")
  String connectLists();

  @RuString("отключить списки пользователей от приложения")
  String disconnectLists();

  @RuString("получить списки пользователей подключенные к приложению")
  String getLists();
  
  @RuString("установить список пользователей по умолчанию для приложения")
  String setDefaultList();

  @RuString("установить опцию подключения пользователей при входе")
  String setConnectOnLogin();

  @RuString("получить подключенных к приложению пользователей")
  String getConnectedUsers();
  
  @RuString("изменить утверждения пользователя")
  String modifyClaims();

  @RuString("установить адрес публикации")
  String setPublicationUri();

  @RuString("установить режим разработчика")
  String setDevelopmentMode();

  /**
   * The three event log entries differ by verb: shrinking, trimming and exporting the log.
   */
  @RuString("сократить журнал событий")
  String eventlogShrinkStart();

  @RuString("обрезать журнал событий")
  String eventlogTrimStart();

  @RuString("выгрузить журнал событий")
  String eventlogListStart();

  /**
   * Setting and getting the shrink process settings are separate texts sharing the same object
   * phrase.
   */
  @RuString("установить настройки процесса сокращения журнала событий")
  String eventlogShrinkSettingsSet();

  @RuString("получить настройки процесса сокращения журнала событий")
  String eventlogShrinkSettingsGet();

  @RuString("очистить хранилище результатов запланированных заданий")
  String cleanScheduledJob();
  
  @RuString("получить описание проект приложения")
  String readApplicationProjectInfo();

  @RuString("установить возможность отладки в приложении")
  String setDebugEnabled();

  @RuString("установить разрешенные способы входа в приложение")
  String setAllowedAuths();
  
  @RuString("отмена регистрации приложения")
  String unregister();
  
  @RuString("зарегистрировать приложение")
  String register();

  @RuString("собрать статистику приложения для 1С:Пульт")
  String pultStatistics();

  /**
   * These last five entries name the steps around a project update: preparing, dynamic update,
   * finishing the dynamic update, completing the update and cancelling it.
   */
  @RuString("подготовиться к обновлению проекта")
  String prepare();

  @RuString("динамическое обновление проекта")
  String dynamicUpdate();

  @RuString("завершение динамического обновления проекта")
  String finishDynamicUpdate();

  @RuString("завершение обновления проекта")
  String completeUpdate();

  @RuString("отмена обновления проекта")
  String cancelUpdate();

}
