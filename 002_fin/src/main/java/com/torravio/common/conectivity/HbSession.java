package com.torravio.common.conectivity;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Dueno de la SessionFactory de Hibernate. La conexion se toma de hibernate.properties del
 * classpath (o de las propiedades de sistema hibernate.*, que tienen prioridad); las entidades
 * son las clases @Entity del paquete com.torravio.hb.persistence.
 */
public final class HbSession {

	/**
	 * Slash form, because it is both the resource name for getResources and the prefix of each
	 * collected class file path, which findEntities later turns into a dotted class name.
	 */
	private static final String PERSISTENCE_PACKAGE = "com/torravio/hb/persistence";

	private static HbSession instance;

	private final SessionFactory sessionFactory;

	private HbSession() throws Exception {
		// Hibernate escribe por slf4j, con el nivel de simplelogger.properties.
		System.setProperty("org.jboss.logging.provider", "slf4j");
		Configuration configuration = new Configuration();
		for (Class<?> entity : findEntities()) {
			configuration.addAnnotatedClass(entity);
		}
		// Runs after the entities are added and before the build. Only names with the "hibernate."
		// prefix, dot included, are copied.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("hibernate.")) {
				configuration.setProperty(name, System.getProperty(name));
			}
		}
		this.sessionFactory = configuration.buildSessionFactory();
	}

	/**
	 * Built on first use. If the constructor throws, instance stays null and the next call tries
	 * again.
	 */
	public static synchronized HbSession getInstance() throws Exception {
		if (instance == null) {
			instance = new HbSession();
		}
		return instance;
	}

	/** Cierra la fabrica; la siguiente llamada a getInstance abre otra con las propiedades vigentes. */
	public static synchronized void close() {
		if (instance != null) {
			instance.sessionFactory.close();
			instance = null;
		}
	}

	public Session openSession() {
		return sessionFactory.openSession();
	}

	private static List<Class<?>> findEntities() throws IOException, URISyntaxException, ClassNotFoundException {
		List<String> names = new ArrayList<String>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Enumeration<URL> roots = loader.getResources(PERSISTENCE_PACKAGE);
		while (roots.hasMoreElements()) {
			// Every classpath root holding the package is scanned. new File needs a file: URI, so
			// the package must lie in a directory, not inside a jar.
			collect(new File(roots.nextElement().toURI()), PERSISTENCE_PACKAGE, names);
		}
		List<Class<?>> entities = new ArrayList<Class<?>>();
		for (String name : names) {
			// Drops the 6-character ".class" suffix, so
			// "com/torravio/hb/persistence/loc/Tnotdateaccounting.class" becomes
			// "com.torravio.hb.persistence.loc.Tnotdateaccounting". Loading without initializing
			// runs no static blocks of classes that are not entities.
			Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
			if (type.isAnnotationPresent(Entity.class)) {
				entities.add(type);
			}
		}
		return entities;
	}

	private static void collect(File pDirectory, String pPath, List<String> pNames) {
		File[] files = pDirectory.listFiles();
		// listFiles gives null when the path is not a readable directory; that root then adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, pPath + "/" + file.getName(), pNames);
			} else if (file.getName().endsWith(".class")) {
				pNames.add(pPath + "/" + file.getName());
			}
		}
	}
}
