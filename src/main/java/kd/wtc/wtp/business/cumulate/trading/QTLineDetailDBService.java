/*
 * Reads, writes and deletes quota line detail records of the "wtp_qtlinedetail" entity and maps
 * them to and from QTLineDetail. Queries build a QFilter from archive ids, quota type ids, date
 * windows and caller filters, run it through lineDetailDao, and convert each DynamicObject with
 * parseFromDyn, which uses the private DynamicObject copyAttr; algo Row results go through a
 * parallel Row copyAttr instead. Writes go the other way through the public copyAttr, and the
 * save-or-update methods split details by id, inserting those without a stored row and copying the
 * rest onto loaded rows before updating. Deletion by primary key copies rows into
 * "wtp_qtlinedetailhis" before deleting them, while deletion by archive clears issettlement on
 * related archives and then removes rows from both tables.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {
	/**
	 * Used only by parseFromDateSet to log the failing row before rethrowing.
	 */
	private static final Log log = LogFactory.getLog(QTLineDetailDBService.class);
	/**
	 * Every query, save, update and delete on the live detail table in this class goes through
	 * this shared helper.
	 */
	public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");
	/**
	 * History table: deleteByPK writes copies here before removing live rows, and
	 * deleteAllDealByFileBoId deletes from it by archive.
	 */
	public static final HRBaseServiceHelper lineDetailDaoHis = new HRBaseServiceHelper("wtp_qtlinedetailhis");
	/**
	 * Joined with commas as the field list for loadPool, loadLineBatch and loadPoolBatch. Those
	 * results are parsed by the DynamicObject copyAttr, which reads each of these keys, so a key
	 * added there should also be added here. The bare "cdedvalueid" entry sits next to
	 * "cdedvalueid.id" because the Row copyAttr reads both.
	 */
	public static List<String> SELECT = Arrays.asList(
			"id",
			"org.id",
			"attfilebo.id",
			"attfileid.id",
			"qttype.id",
			"periodcircleid.id",
			"periodnum",
			"genstartdate",
			"genenddate",
			"usestartdate",
			"useenddate",
			"source",
			"busstatus",
			"initstatus",
			"balance",
			"balanceid.id",
			"nousegenvalue",
			"nousegenvalueid.id",
			"genvalue",
			"genvalueid.id",
			"genvalueid.attitemvid.id",
			"genvalueid.sourceattitemid",
			"genvalueid.crossstartdate",
			"genvalueid.crossenddate",
			"genvalueid.usestartdate",
			"genvalueid.useenddate",
			"ownvalue",
			"ownvalueid.id",
			"ownvalueid.attitemvid.id",
			"ownvalueid.sourceattitemid",
			"usablevalue",
			"usablevalueid.id",
			"usablevalueid.attitemvid.id",
			"usablevalueid.sourceattitemid",
			"freezevalue",
			"freezevalueid.id",
			"usedvalue",
			"usedvalueid.id",
			"invalidvalue",
			"invalidvalueId.id",
			"ownodvalue",
			"ownodvalueid.id",
			"canbeodvalue",
			"canbeodvalueid.id",
			"frozenodvalue",
			"useodvalue",
			"useodvalueid.id",
			"invalidodvalue",
			"pastvalue",
			"pastvalueid.id",
			"cdedvalue",
			"cdedvalueid",
			"cdedvalueid.id",
			"cdedvalueid.vesttype",
			"cdedvalueid.usestartdate",
			"cdedvalueid.useenddate",
			"departvalue",
			"departvalueid.id",
			"cdcanbeodvalue",
			"blsuseodvalue",
			"settlementvalue",
			"slementvalueid.id",
			"qtdetailaddid.id",
			"detailsourceid.id",
			"gencondition",
			"modifytime",
			"creator.id",
			"createtime",
			"isdpconvert",
			"issettlement"
			);
	/**
	 * Values for the rangeQueryType argument of loadLineDetailDyn, choosing whether the use dates,
	 * the generate dates, both, or either must intersect the requested range.
	 */
	public static final int USE_RANGE_LIMIT = 0;
	public static final int GEN_RANGE_LIMIT = 1;
	public static final int USE_AND_GEN_RANGE_LIMIT = 2;
	public static final int USE_OR_GEN_RANGE_LIMIT = 3;

	/**
	 * Each filter factory returns a new QFilter. QFilter.and changes the receiver in place, as
	 * loadLineDetailDyn relies on, so a shared instance would pick up every caller's extra
	 * conditions.
	 */
	public static QFilter newCanUseBusStatusLineFilter() {
		return new QFilter("busstatus", "=", "0");
	}

	public static QFilter newCanUseInitStatusLineFilter() {
		return new QFilter("initstatus", "=", "2");
	}

	/**
	 * Combines the busstatus "0" and initstatus "2" conditions into one fresh filter.
	 */
	public static QFilter newQueryEffectLineFilter() {
		return newCanUseBusStatusLineFilter().and(newCanUseInitStatusLineFilter());
	}

	/**
	 * Returns a new empty ArrayList without querying when attFileBoId is zero or negative.
	 * Otherwise the result comes from Arrays.asList and has a fixed size, so callers must not add
	 * to or remove from it. range must be non-null, and any rangeQueryType outside 0..3 throws
	 * IllegalArgumentException before the query runs.
	 */
	public static List<DynamicObject> loadLineDetailDyn(String selectField, long attFileBoId, List<Long> qtTypeIdList, DateRange range, int rangeQueryType, QFilter customFilter) {
		if (attFileBoId <= 0) {
			return new ArrayList<>(16);
		}
		QFilter filter = new QFilter("attfilebo", "=", attFileBoId);
		QFilter rangeFilter = null;
		// For USE_AND_GEN_RANGE_LIMIT, a row passes only if both its use and its generate windows
		// meet the range. For USE_OR_GEN_RANGE_LIMIT, one of the two is enough.
		if (rangeQueryType == USE_RANGE_LIMIT) {
			rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate");
		} else if (rangeQueryType == GEN_RANGE_LIMIT) {
			rangeFilter = range.getFilterIntersectionLCRC("genstartdate", "genenddate");
		} else if (rangeQueryType == USE_AND_GEN_RANGE_LIMIT) {
			rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate").and(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
		} else if (rangeQueryType == USE_OR_GEN_RANGE_LIMIT) {
			rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate").or(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
		} else {
			throw new IllegalArgumentException("rangeQueryType can't be " + rangeQueryType);
		}
		filter.and(rangeFilter);
		// A null or empty type list adds no type condition at all. A single id uses "=" and two or
		// more use "in".
		if (qtTypeIdList != null && !qtTypeIdList.isEmpty()) {
			if (qtTypeIdList.size() == 1) {
				filter.and("qttype.id", "=", qtTypeIdList.get(0));
			} else {
				filter.and("qttype.id", "in", qtTypeIdList);
			}
		}
		if (customFilter != null) {
			filter.and(customFilter);
		}
		DynamicObject[] dynamicObjectArray;
		// A null or empty field string loads whole objects. Otherwise only the named fields are
		// queried, and callers then read only those.
		if (WTCStringUtils.isEmpty(selectField)) {
			dynamicObjectArray = lineDetailDao.loadDynamicObjectArray(filter.toArray());
		} else {
			dynamicObjectArray = lineDetailDao.query(selectField, filter.toArray());
		}
		return Arrays.asList(dynamicObjectArray);
	}

	/**
	 * 根据逻辑主键查询明细
	 */
	public static List<QTLineDetail> loadDetailByLK(Collection<DetailLogicKey> keyList) {
		// ORs together the filter of every key, so one query returns the details of all keys. An
		// empty collection leaves the filter null and returns an empty list without touching the
		// database.
		QFilter filter = null;
		for (DetailLogicKey key : keyList) {
			if (filter == null) {
				filter = key.toQFilter();
			} else {
				filter.or(key.toQFilter());
			}
		}
		if (filter != null) {
			DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(filter.toArray());
			return Arrays.stream(arr).map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
		}
		return new ArrayList<>(16);
	}

	/**
	 * 根据业务三元组查询出对应的明细池, 此处没有按DetailAddId过滤
	 */
	public static QTPool loadPool(DetailLogicKey key) {
		// Loads every detail of the key regardless of its detail-add id. The pool's archive and
		// type ids come from the key rather than the rows, so a key with no rows still yields a
		// pool that carries those ids and has an empty list.
		DynamicObject[] arr = lineDetailDao.query(String.join(",",SELECT), key.toQFilter().toArray());
		List<QTLineDetail> collect = Arrays.stream(arr).map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
		QTPool qtPool = new QTPool();
		qtPool.setLineDetailList(collect);
		qtPool.setAttFileBoId(key.getAttFileBoId());
		qtPool.setQtTypeId(key.getQtTypeId());
		return qtPool;
	}

	/**
	 * Matches rows whose archive is in the first collection and whose quota type is in the second,
	 * with condition ANDed on when present. Results are parsed in full from the SELECT fields.
	 */
	public static List<QTLineDetail> loadLineBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList, QFilter condition) {
		QFilter filter = new QFilter("attfilebo", "in", attFileBoId).and("qttype", "in", qtTypeIdList);
		if (condition != null) {
			filter.and(condition);
		}
		DynamicObject[] query = lineDetailDao.query(String.join(",",SELECT), filter.toArray());
		return Arrays.stream(query).map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
	}

	/**
	 * andCondition is ANDed first, and orCondition is then joined with "or" onto the filter built
	 * so far.
	 */
	public static List<QTLineDetail> loadLineBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList, QFilter andCondition, QFilter orCondition) {
		QFilter filter = new QFilter("attfilebo", "in", attFileBoId).and("qttype", "in", qtTypeIdList);
		if (andCondition != null) {
			filter.and(andCondition);
		}
		if (orCondition != null) {
			filter.or(orCondition);
		}
		DynamicObject[] query = lineDetailDao.query(String.join(",",SELECT), filter.toArray());
		return Arrays.stream(query).map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
	}

	/**
	 * Groups the matching rows into one QTPool per archive id. The pools' quota type id is never
	 * set, so a pool can mix rows of several types. Archives with no matching row get no pool, and
	 * the list order follows HashMap iteration, not the input order.
	 */
	public static List<QTPool> loadPoolBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList, QFilter condition) {
		QFilter filter = new QFilter("attfilebo", "in", attFileBoId).and("qttype", "in", qtTypeIdList);
		if (condition != null) {
			filter.and(condition);
		}
		DynamicObject[] query = lineDetailDao.query(String.join(",",SELECT), filter.toArray());
		// Sizes the map at twice the archive count. For example, 10 archive ids give an expected
		// size of 20.
		int size = attFileBoId.size() * 2;
		Map<Long, QTPool> map = Maps.newHashMapWithExpectedSize(size);
		for (DynamicObject row : query) {
			Long attBoId = row.getLong("attfilebo.id");
			QTPool qtPool = map.get(attBoId);
			// The first row of an archive creates its pool with a fresh list, and later rows of
			// the same archive are appended to that list.
			if (null == qtPool) {
				qtPool = new QTPool();
				qtPool.setAttFileBoId(attBoId);
				QTLineDetail qtLineDetail = parseFromDyn(row);
				List<QTLineDetail> qtLineDetails = Lists.newArrayListWithExpectedSize(3);
				qtLineDetails.add(qtLineDetail);
				qtPool.setLineDetailList(qtLineDetails);
				map.put(attBoId, qtPool);
			} else {
				QTLineDetail qtLineDetail = parseFromDyn(row);
				qtPool.getLineDetailList().add(qtLineDetail);
			}
		}
		return new ArrayList<>(map.values());
	}

	/**
	 * 查询区间有交集的额度明细数据
	 */
	public static List<QTLineDetail> loadLineDetail(long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate) {
		// Passing null as the select key loads whole objects, so every property parseFromDyn reads
		// is present.
		List<DynamicObject> dynamicObjects = queryLineDetail(null, attFileBoId, qtTypeIdList, startDate, endDate);
		return dynamicObjects.stream().map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
	}

	/**
	 * Same as the six-argument overload with no custom filter.
	 */
	public static List<DynamicObject> queryLineDetail(String selectKey,
													  long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate) {
		return queryLineDetail(selectKey, attFileBoId, qtTypeIdList, startDate, endDate, null);
	}

	/**
	 * Overlap test on the use window. A row matches when its useenddate is not before startDate
	 * (after WTCDateUtils.getZeroDate) and its usestartdate is not after endDate, which is used
	 * unchanged. A null date leaves that side open. qtTypeIdList is put into an "in" condition
	 * without a null or empty check. The result is a fixed-size Arrays.asList view.
	 */
	public static List<DynamicObject> queryLineDetail(String selectKey,
													  long attFileBoId, Collection<Long> qtTypeIdList, Date startDate, Date endDate, QFilter customFilter) {
		QFilter qFilter = new QFilter("attfilebo", "=", attFileBoId).and("qttype", "in", qtTypeIdList);
		if (startDate != null) {
			qFilter.and("useenddate", ">=", WTCDateUtils.getZeroDate(startDate));
		}
		if (endDate != null) {
			qFilter.and("usestartdate", "<=", endDate);
		}
		if (customFilter != null) {
			qFilter.and(customFilter);
		}
		DynamicObject[] dynArr;
		// Only null selects a full load here; any other string is passed to query as the field
		// list.
		if (selectKey == null) {
			dynArr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
		} else {
			dynArr = lineDetailDao.query(selectKey, qFilter.toArray());
		}
		return Arrays.asList(dynArr);
	}

	/**
	 * If the helper returns null for a missing id, parseFromDyn passes the null through, so
	 * callers must check the result.
	 */
	public static QTLineDetail loadLineDetail(Long pk) {
		QFilter qFilter = new QFilter("id", "=", pk);
		DynamicObject dyn = lineDetailDao.loadDynamicObject(qFilter);
		return parseFromDyn(dyn);
	}
	/**
	 * Used by the single saveOrUpdateLineDetail to decide between insert and update.
	 */
	public static DynamicObject loadLineDetailDyn(Long pk) {
		QFilter qFilter = new QFilter("id", "=", pk);
		return lineDetailDao.loadDynamicObject(qFilter);
	}

	/**
	 * Ids with no stored row are simply absent from the returned map, and null array entries are
	 * skipped.
	 */
	public static Map<Long, QTLineDetail> loadLineDetail(Collection<Long> pkList) {
		QFilter qFilter = new QFilter("id", "in", pkList);
		DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
		Map<Long, QTLineDetail> res = new HashMap<>(arr.length);
		for(DynamicObject dyn : arr) {
			if (dyn != null) {
				QTLineDetail detail = parseFromDyn(dyn);
				res.put(dyn.getLong("id"), detail);
			}
		}
		return res;
	}

	/**
	 * Takes Collection<Object> so that the List<Object> built in the batch saveOrUpdateLineDetail
	 * resolves to this map-returning overload rather than the Long one.
	 */
	public static Map<Long, DynamicObject> loadLineDetailDyn(Collection<Object> pkList) {
		QFilter qFilter = new QFilter("id", "in", pkList);
		DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
		Map<Long, DynamicObject> res = new HashMap<>(arr.length);
		for(DynamicObject dyn : arr) {
			if (dyn != null) {
				res.put(dyn.getLong("id"), dyn);
			}
		}
		return res;
	}


	/**
	 * Delegates to the batch save, so the generated id is also written back onto this detail.
	 */
	public static void saveLineDetail(QTLineDetail detail) {
		saveLineDetail(Collections.singletonList(detail));
	}

	/**
	 * Each detail is converted with the creator set to the current user, and all are saved in one
	 * call. The ids the save leaves on the DynamicObjects are then copied back by position, which
	 * works because the same collection is iterated in the same order as the stream that built the
	 * array.
	 */
	public static void saveLineDetail(Collection<QTLineDetail> detailList) {
		DynamicObject[] dyn = detailList.stream().map(QTLineDetailDBService::parseFromEntityWithDefaultCreatorId).toArray(DynamicObject[]::new);
		lineDetailDao.save(dyn);
		int i = 0;
		for(QTLineDetail detail : detailList) {
			detail.setId(dyn[i].getLong("id"));
			i++;
		}
	}

	/**
	 * An id of 0 marks a new detail. A non-zero id with no stored row is also inserted rather than
	 * updated. For an existing row, the entity's fields are copied onto the loaded object before
	 * updateOne, so the stored creator is kept unless the entity carries a non-zero creator id.
	 */
	public static void saveOrUpdateLineDetail(QTLineDetail detail) {
		if (detail.getId() == 0) {
			saveLineDetail(detail);
		} else {
			DynamicObject dbDetail = loadLineDetailDyn(detail.getId());
			if (dbDetail == null) {
				saveLineDetail(detail);
			} else {
				copyAttr(
						detail,
						dbDetail
				);
				lineDetailDao.updateOne(dbDetail);
			}
		}
	}

	/**
	 * Loads the rows first, writes copies of them into the history table, and only then deletes
	 * the live rows by the same filter. If the history save throws, the delete is never reached.
	 */
	public static void deleteByPK(Collection<Long> pkList) {
		QFilter qFilter = new QFilter("id", "in", pkList);
		DynamicObject[] srcObj = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
		DynamicObject[] needSaveObj = new DynamicObject[srcObj.length];
		for (int i = 0; i < srcObj.length; i++) {
			needSaveObj[i] = lineDetailDaoHis.generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(srcObj[i], needSaveObj[i]);
		}
		lineDetailDaoHis.save(needSaveObj);
		lineDetailDao.deleteByFilter(qFilter.toArray());
	}

	/**
	 * Partitions details by id and loads the existing rows for the non-zero ids in one query. For
	 * example, with ids 0, 5 and 9 where only 5 is stored, 0 and 9 are inserted and 5 is updated.
	 * Inserts and updates each go out as a single batch call.
	 */
	public static void saveOrUpdateLineDetail(Collection<QTLineDetail> detailList) {
		List<QTLineDetail> shouldSaveDetailList = detailList.stream().filter(ele -> ele.getId() == 0).collect(Collectors.toList());
		List<QTLineDetail> wantUpdateDetailList = detailList.stream().filter(ele -> ele.getId() != 0).collect(Collectors.toList());
		// Declared as List<Object> so the call below picks the Collection<Object> overload that
		// returns a map.
		List<Object> wantUpdateDetailIDList = wantUpdateDetailList.stream().map(QTLineDetail::getId).collect(Collectors.toList());
		Map<Long, DynamicObject> dbDetailMap = loadLineDetailDyn(wantUpdateDetailIDList);
		List<DynamicObject> shouldUpdateDetailList = new ArrayList<>(16);
		Iterator<QTLineDetail> iterator = wantUpdateDetailList.iterator();
		// Ids missing from the database are moved to the insert list and removed through the
		// iterator, so they are not also updated.
		while (iterator.hasNext()) {
			QTLineDetail detail = iterator.next();
			DynamicObject dbDetail = dbDetailMap.get(detail.getId());
			if (dbDetail == null) {
				shouldSaveDetailList.add(detail);
				iterator.remove();
				continue;
			}
			copyAttr(detail, dbDetail);
			shouldUpdateDetailList.add(dbDetail);
		}
		saveLineDetail(shouldSaveDetailList);
		lineDetailDao.update(shouldUpdateDetailList.toArray(new DynamicObject[0]));
	}

	/**
	 * Returns null for null input, which lets it act as a stream mapper and pass through a missing
	 * single-row load.
	 */
	public static QTLineDetail parseFromDyn(DynamicObject dyn) {
		if (dyn == null) {
			return null;
		}
		QTLineDetail detail = new QTLineDetail();
		copyAttr(dyn, detail);
		return detail;
	}

	/**
	 * Parses an algo Row. Any exception from copyAttr is logged together with the row's field
	 * metadata and its values as a map, then rethrown unchanged. The cast to AbstractRow is how
	 * the row metadata is reached.
	 */
	public static QTLineDetail parseFromDateSet(Row dyn) {
		if (dyn == null) {
			return null;
		}
		QTLineDetail detail = new QTLineDetail();
		try {
			copyAttr(dyn, detail);
		} catch (Exception e) {
			Field[] fields = ((AbstractRow)dyn).getRowMeta().getFields();
			log.info("parseFromDateSet_error_fields_{}_rowMap_{} ", fields, RowUtil.toMap(dyn));
			log.warn(e);
			throw e;
		}
		return detail;
	}

	/**
	 * Builds a new object of the "wtp_qtlinedetail" type from its metadata and fills it through
	 * the public copyAttr. It returns null for a null entity.
	 */
	public static DynamicObject parseFromEntity(QTLineDetail entity) {
		if (entity == null) {
			return null;
		}
		DynamicObject res = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_qtlinedetail"));
		copyAttr(entity, res);
		return res;
	}

	/**
	 * The creator is always overwritten with the current request user, even if the entity already
	 * carried a creator id that copyAttr wrote.
	 */
	public static DynamicObject parseFromEntityWithDefaultCreatorId(QTLineDetail entity) {
		DynamicObject res = parseFromEntity(entity);
		if (res == null) {
			return null;
		}
		res.set("creator", RequestContext.get().getCurrUserId());
		return res;
	}

	/**
	 * Reads base columns and the ids and dates of referenced value records through dotted keys.
	 * Every key read here must be present in the source object, which holds for full loads and for
	 * queries using SELECT. periodnum is read with getInt, whereas the Row version uses
	 * getInteger.
	 */
	private static void copyAttr(DynamicObject from, QTLineDetail to) {
		to.setId(from.getLong("id"));
		to.setOrgId(from.getLong("org.id"));
		to.setAttFileBoId(from.getLong("attfilebo.id"));
		to.setAttFileVid(from.getLong("attfileid.id"));
		to.setQtTypeId(from.getLong("qttype.id"));
		to.setpCycleId(from.getLong("periodcircleid.id"));
		to.setPeriodNum(from.getInt("periodnum"));
		to.setGenStartDate(from.getDate("genstartdate"));
		to.setGenEndDate(from.getDate("genenddate"));
		to.setUseStartDate(from.getDate("usestartdate"));
		to.setUseEndDate(from.getDate("useenddate"));
		to.setSource(from.getString("source"));
		to.setGenValue(from.getBigDecimal("genvalue"));
		to.setOwnValue(from.getBigDecimal("ownvalue"));
		to.setOwnOdValue(from.getBigDecimal("ownodvalue"));
		to.setNoUseGenValue(from.getBigDecimal("nousegenvalue"));
		to.setPastValue(from.getBigDecimal("pastvalue"));
		to.setBalance(from.getBigDecimal("balance"));
		to.setCarryDownedValue(from.getBigDecimal("cdedvalue"));
		to.setCdCanBeOdValue(from.getBigDecimal("cdcanbeodvalue"));
		to.setUsableValue(from.getBigDecimal("usablevalue"));
		to.setFreezeValue(from.getBigDecimal("freezevalue"));
		to.setUsedValue(from.getBigDecimal("usedvalue"));
		to.setInvalidValue(from.getBigDecimal("invalidvalue"));
		to.setCanBeOdValue(from.getBigDecimal("canbeodvalue"));
		to.setFrozenOdValue(from.getBigDecimal("frozenodvalue"));
		to.setUseOdValue(from.getBigDecimal("useodvalue"));
		to.setInvalidOdValue(from.getBigDecimal("invalidodvalue"));
		to.setGenValueId(from.getLong("genvalueid.id"));
		// These are the use dates of the referenced generated-value record, kept apart from the
		// line's own use dates read above.
		to.setOrignUseStartDate(from.getDate("genvalueid.usestartdate"));
		to.setOrignEndStartDate(from.getDate("genvalueid.useenddate"));
		to.setOwnValueId(from.getLong("ownvalueid.id"));
		to.setOwnOdValueId(from.getLong("ownodvalueid.id"));
		to.setNoUseGenValueId(from.getLong("nousegenvalueid.id"));
		to.setPastValueId(from.getLong("pastvalueid.id"));
		to.setBalanceId(from.getLong("balanceid.id"));
		to.setCarryDownedValueId(from.getLong("cdedvalueid.id"));
		to.setVestType(from.getString("cdedvalueid.vesttype"));
		to.setUsableValueId(from.getLong("usablevalueid.id"));
		to.setFreezeValueId(from.getLong("freezevalueid.id"));
		to.setUsedValueId(from.getLong("usedvalueid.id"));
		to.setInvalidValueId(from.getLong("invalidvalueId.id"));
		to.setCanBeOdValueId(from.getLong("canbeodvalueid.id"));
		to.setUseOdValueId(from.getLong("useodvalueid.id"));
		to.setGenItemBid(from.getLong("genvalueid.sourceattitemid"));
		to.setOwnValueItemBid(from.getLong("ownvalueid.sourceattitemid"));
		to.setCrossStartdate(from.getDate("genvalueid.crossstartdate"));
		to.setCrossEnddate(from.getDate("genvalueid.crossenddate"));
		to.setUsableValueAttItemVid(from.getLong("usablevalueid.attitemvid.id"));
		to.setUsablevalueItemBid(from.getLong("usablevalueid.sourceattitemid"));
		to.setCarryDownedStart(from.getDate("cdedvalueid.usestartdate"));
		to.setCarryDownedend(from.getDate("cdedvalueid.useenddate"));
		to.setDepartValue(from.getBigDecimal("departvalue"));
		to.setDepartValueItemId(from.getLong("departvalueid.id"));
		to.setQtDetailAddId(from.getLong("qtdetailaddid.id"));
		to.setBusstatus(from.getString("busstatus"));
		to.setInitstatus(from.getString("initstatus"));
		to.setModifyTime(from.getDate("modifytime"));
		to.setCreateTime(from.getDate("createtime"));
		to.setCreatorId(from.getLong("creator.id"));
		to.setDetailSourceId(from.getLong("detailsourceid.id"));
		to.setSettlementValue(from.getBigDecimal("settlementvalue"));
		to.setSettlementValueId(from.getLong("slementvalueid.id"));
		to.setBalanceUseOdValue(from.getBigDecimal("blsuseodvalue"));
		to.setDpConvert(from.getBoolean("isdpconvert"));
		to.setSettlement(from.getBoolean("issettlement"));
		to.setGenConditionStr(from.getString("gencondition"));
	}


	/**
	 * Mirror of the DynamicObject version for algo Rows coming from parseFromDateSet. The row must
	 * carry every column named here, including the bare "cdedvalueid" column used for the
	 * carry-down check.
	 */
	private static void copyAttr(Row from, QTLineDetail to) {
		to.setId(from.getLong("id"));
		to.setOrgId(from.getLong("org.id"));
		to.setAttFileBoId(from.getLong("attfilebo.id"));
		to.setAttFileVid(from.getLong("attfileid.id"));
		to.setQtTypeId(from.getLong("qttype.id"));
		to.setpCycleId(from.getLong("periodcircleid.id"));
		to.setPeriodNum(from.getInteger("periodnum"));
		to.setGenStartDate(from.getDate("genstartdate"));
		to.setGenEndDate(from.getDate("genenddate"));
		to.setUseStartDate(from.getDate("usestartdate"));
		to.setUseEndDate(from.getDate("useenddate"));
		to.setSource(from.getString("source"));
		to.setGenValue(from.getBigDecimal("genvalue"));
		to.setOwnValue(from.getBigDecimal("ownvalue"));
		to.setOwnOdValue(from.getBigDecimal("ownodvalue"));
		to.setNoUseGenValue(from.getBigDecimal("nousegenvalue"));
		to.setPastValue(from.getBigDecimal("pastvalue"));
		to.setBalance(from.getBigDecimal("balance"));
		to.setCarryDownedValue(from.getBigDecimal("cdedvalue"));
		to.setCdCanBeOdValue(from.getBigDecimal("cdcanbeodvalue"));
		to.setVestType(from.getString("cdedvalueid.vesttype"));
		to.setUsableValue(from.getBigDecimal("usablevalue"));
		to.setFreezeValue(from.getBigDecimal("freezevalue"));
		to.setUsedValue(from.getBigDecimal("usedvalue"));
		to.setInvalidValue(from.getBigDecimal("invalidvalue"));
		to.setCanBeOdValue(from.getBigDecimal("canbeodvalue"));
		to.setFrozenOdValue(from.getBigDecimal("frozenodvalue"));
		to.setUseOdValue(from.getBigDecimal("useodvalue"));
		to.setInvalidOdValue(from.getBigDecimal("invalidodvalue"));
		to.setGenValueId(from.getLong("genvalueid.id"));
		to.setOrignUseStartDate(from.getDate("genvalueid.usestartdate"));
		to.setOrignEndStartDate(from.getDate("genvalueid.useenddate"));
		to.setOwnValueId(from.getLong("ownvalueid.id"));
		to.setOwnOdValueId(from.getLong("ownodvalueid.id"));
		to.setNoUseGenValueId(from.getLong("nousegenvalueid.id"));
		to.setPastValueId(from.getLong("pastvalueid.id"));
		to.setBalanceId(from.getLong("balanceid.id"));
		//结转明细为0时不取关联id
		to.setCarryDownedValueId(from.getLong("cdedvalueid") == 0 ? 0:from.getLong("cdedvalueid.id"));
		to.setUsableValueId(from.getLong("usablevalueid.id"));
		to.setFreezeValueId(from.getLong("freezevalueid.id"));
		to.setUsedValueId(from.getLong("usedvalueid.id"));
		to.setInvalidValueId(from.getLong("invalidvalueId.id"));
		to.setCanBeOdValueId(from.getLong("canbeodvalueid.id"));
		to.setUseOdValueId(from.getLong("useodvalueid.id"));
		to.setGenItemBid(from.getLong("genvalueid.sourceattitemid"));
		to.setOwnValueItemBid(from.getLong("ownvalueid.sourceattitemid"));
		to.setUsableValueAttItemVid(from.getLong("usablevalueid.attitemvid.id"));
		to.setUsablevalueItemBid(from.getLong("usablevalueid.sourceattitemid"));
		to.setCrossStartdate(from.getDate("genvalueid.crossstartdate"));
		to.setCrossEnddate(from.getDate("genvalueid.crossenddate"));
		to.setCarryDownedStart(from.getDate("cdedvalueid.usestartdate"));
		to.setCarryDownedend(from.getDate("cdedvalueid.useenddate"));
		to.setDepartValue(from.getBigDecimal("departvalue"));
		to.setDepartValueItemId(from.getLong("departvalueid.id"));
		to.setQtDetailAddId(from.getLong("qtdetailaddid.id"));
		to.setBusstatus(from.getString("busstatus"));
		to.setInitstatus(from.getString("initstatus"));
		to.setModifyTime(from.getDate("modifytime"));
		to.setCreateTime(from.getDate("createtime"));
		to.setCreatorId(from.getLong("creator.id"));
		to.setDetailSourceId(from.getLong("detailsourceid.id"));
		to.setSettlementValue(from.getBigDecimal("settlementvalue"));
		to.setSettlementValueId(from.getLong("slementvalueid.id"));
		to.setBalanceUseOdValue(from.getBigDecimal("blsuseodvalue"));
		to.setDpConvert(from.getBoolean("isdpconvert"));
		to.setSettlement(from.getBoolean("issettlement"));
		to.setGenConditionStr(from.getString("gencondition"));
	}



	/**
	 * Writes references as plain id values. Columns that are only read through referenced records,
	 * such as vesttype, the cross dates, the item ids and the carry-down dates, are not written
	 * back. modifytime and createtime are not written either.
	 */
	public static void copyAttr(QTLineDetail from, DynamicObject to) {
		to.set("id", from.getId());
		to.set("org", from.getOrgId());
		to.set("attfilebo", from.getAttFileBoId());
		to.set("attfileid", from.getAttFileVid());
		to.set("qttype", from.getQtTypeId());
		to.set("periodcircleid", from.getpCycleId());
		to.set("periodnum", from.getPeriodNum());
		to.set("genstartdate", from.getGenStartDate());
		to.set("genenddate", from.getGenEndDate());
		to.set("usestartdate", from.getUseStartDate());
		to.set("useenddate", from.getUseEndDate());
		to.set("source", from.getSource());
		to.set("genvalue", from.getGenValue());
		to.set("ownvalue", from.getOwnValue());
		to.set("ownodvalue", from.getOwnOdValue());
		to.set("nousegenvalue", from.getNoUseGenValue());
		to.set("pastvalue", from.getPastValue());
		to.set("balance", from.getBalance());
		to.set("cdedvalue", from.getCarryDownedValue());
		to.set("cdcanbeodvalue", from.getCdCanBeOdValue());
		to.set("usablevalue", from.getUsableValue());
		to.set("freezevalue", from.getFreezeValue());
		to.set("usedvalue", from.getUsedValue());
		to.set("invalidvalue", from.getInvalidValue());
		to.set("canbeodvalue", from.getCanBeOdValue());
		to.set("frozenodvalue", from.getFrozenOdValue());
		to.set("useodvalue", from.getUseOdValue());
		to.set("invalidodvalue", from.getInvalidOdValue());
		to.set("genvalueid", from.getGenValueId());
		to.set("ownvalueid", from.getOwnValueId());
		to.set("ownodvalueid", from.getOwnOdValueId());
		to.set("nousegenvalueid", from.getNoUseGenValueId());
		to.set("pastvalueid", from.getPastValueId());
		to.set("balanceid", from.getBalanceId());
		to.set("cdedvalueid", from.getCarryDownedValueId());
		to.set("usablevalueid", from.getUsableValueId());
		to.set("freezevalueid", from.getFreezeValueId());
		to.set("usedvalueid", from.getUsedValueId());
		to.set("invalidvalueid", from.getInvalidValueId());
		to.set("canbeodvalueid", from.getCanBeOdValueId());
		to.set("useodvalueid", from.getUseOdValueId());
		to.set("departvalue", from.getDepartValue());
		to.set("departvalueid", from.getDepartValueItemId());
		to.set("qtdetailaddid", from.getQtDetailAddId());
		to.set("busstatus", from.getBusstatus());
		to.set("initstatus", from.getInitstatus());
		to.set("detailsourceid", from.getDetailSourceId());
		to.set("settlementvalue", from.getSettlementValue());
		to.set("slementvalueid", from.getSettlementValueId());
		to.set("blsuseodvalue", from.getBalanceUseOdValue());
		to.set("isdpconvert", from.isDpConvert());
		to.set("issettlement", from.isSettlement());
		to.set("gencondition", from.getGenConditionStr());
		// A zero creator id leaves the target's creator untouched. On update this keeps the stored
		// creator, and on insert parseFromEntityWithDefaultCreatorId sets it afterwards.
		if (from.getCreatorId() != 0) {
			to.set("creator", from.getCreatorId());
		}
		// Also sets the "_id" properties of these three references with the same ids assigned
		// above.
		to.set("periodcircleid_id" ,from.getpCycleId());
		to.set("usablevalueid_id" ,from.getUsableValueId());
		to.set("ownvalueid_id",from.getOwnValueId());
	}

	/**
	 * 按考勤档案删除明细及历史明细，
	 * 并重置来源明细所在档案上的结算标记
	 */
	public static void deleteAllDealByFileBoId(Collection<Long> fileBoIds) {
		QFilter qFilter = new QFilter("attfilebo", "in", fileBoIds);
		qFilter.and(new QFilter("source", "=", "DT-005"));
		// Only the detailsourceid column is needed to find the source rows.
		DynamicObject[] dys = lineDetailDao.query("detailsourceid", qFilter.toArray());
		Set<Long> detailIds = new HashSet<>(dys.length);
		for (DynamicObject dy : dys) {
			detailIds.add(dy.getLong("detailsourceid.id"));
		}
		// Loads just the archive reference of each source row so that their archives can be found.
		QFilter slementQFilter = new QFilter("id", "in", detailIds);
		DynamicObject[] slementDys = lineDetailDao.query("attfilebo", slementQFilter.toArray());
		Set<Long> preAttFileBoidIds = new HashSet<>(slementDys.length);
		for (DynamicObject dy : slementDys) {
			preAttFileBoidIds.add(dy.getLong("attfilebo.boid"));
		}
		// Only rows currently flagged "1" are loaded, so the update below touches only rows whose
		// flag actually changes.
		QFilter preSlementQFilter = new QFilter("attfilebo", "in", preAttFileBoidIds);
		preSlementQFilter.and(new QFilter("issettlement", "=", "1"));
		DynamicObject[] preSlementDys = lineDetailDao.query("issettlement", preSlementQFilter.toArray());
		for (DynamicObject dy : preSlementDys) {
			dy.set("issettlement", "0");
		}
		lineDetailDao.update(preSlementDys);
		// Removes every live row of the archives, not just the "DT-005" rows, followed by every
		// history row of the same archives.
		lineDetailDao.deleteByFilter(new QFilter("attfilebo", "in", fileBoIds).toArray());
		lineDetailDaoHis.deleteByFilter(new QFilter("attfilebo", "in", fileBoIds).toArray());
	}
}
