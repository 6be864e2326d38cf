/*
 * Builds a greenDAO session over one SQLite database with a single GlucoseRecordDao. That DAO's
 * config is cloned from the shared map and given an identity scope of the requested type, and
 * clear() empties that scope so entities cached by this session are dropped.
 */
package com.valvidor.tangguoyun.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession{
	private final DaoConfig glucoseRecordDaoConfig;
	private final GlucoseRecordDao glucoseRecordDao;
	
	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		
		// Cloning keeps the identity scope set here out of the shared map's config.
		glucoseRecordDaoConfig = daoConfigMap.get(GlucoseRecordDao.class).clone();
        glucoseRecordDaoConfig.initIdentityScope(type);

        glucoseRecordDao = new GlucoseRecordDao(glucoseRecordDaoConfig, this);

        registerDao(GlucoseRecord.class, glucoseRecordDao);
	}

	public void clear() {
        glucoseRecordDaoConfig.getIdentityScope().clear();
     }

	public GlucoseRecordDao getGlucoseRecordDao() {
		return glucoseRecordDao;
	}

}
