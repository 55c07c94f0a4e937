/*
 * Keeps a registry of attendance-file BoIds currently being synchronised, stored as one JSON map
 * (BoId to task code) under a single shared cache key. lockFileBoIds and unLockFileBoIds read,
 * change and rewrite that map while holding one distributed lock, and checkFileBoIds reads it
 * without the lock. cacheAttFileSynAndSetOp claims ids and records the claimed ones in an
 * OperateOption variable. removeFileSynOpCache must later be called with the same option and key,
 * so that exactly those ids are released.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/*
 * 考勤档案同步服务
 * */
public class AttFileSyncService {

    /**
     * 1800, passed as the expiry on every write, so each lock or unlock restarts the lifetime of
     * the whole map, not of single entries.
     */
    private static final int CACHE_TIME = 30 * 60;

    /**
     * 10000, the wait passed to tryLock; if the lock is not obtained within it, locking and
     * unlocking throw the lock-timeout KDBizException.
     */
    private static final long TRY_LOCK_TIME = 10 * 1000L;

    private static final String CACHE_KEY_REDIS = "AttFileTaskSynBoId_Cache"; // 同步中人员BoId缓存

    /**
     * Both writers take this one lock, so two read-modify-write rounds on the cached JSON cannot
     * interleave and drop each other's ids.
     */
    private static final String LOCK_KEY = "AttFileTaskSynLockKey";

    public static AttFileSyncService getInstance() {
        return (AttFileSyncService) WTCAppContextHelper.getBean(AttFileSyncService.class);
    }



    /**
     * Read-only snapshot with no lock: returns the requested ids already in the registry with
     * their stored codes, or an empty map when nothing is cached.
     */
    public Map<Long,String> checkFileBoIds(Set<Long> fileBoIdSet){

        if (WTCCollections.isEmpty(fileBoIdSet))
            return Collections.emptyMap();
        Map<Long,String> fileVidMap = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        String cacheKey = WTCCacheUtils.getKey("wtp", CACHE_KEY_REDIS);
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String fileBoIdStr = (String)redis.get(cacheKey);
        if(WTCStringUtils.isNotEmpty(fileBoIdStr)){
            Map<Long,String>  existCacheMap = JSON.parseObject(fileBoIdStr,Map.class);
            for(Long boId : fileBoIdSet){
                if(existCacheMap.containsKey(boId)){
                    fileVidMap.put(boId, existCacheMap.get(boId));
                }
            }
        }
        return fileVidMap;
    }



    /**
     * Claims ids not yet registered and returns those already held by someone else with their
     * codes, without overwriting them. Example: cache {1:"A"}, request {1,2} with code "B" returns
     * {1:"A"} and writes {1:"A",2:"B"}. When nothing is cached, every id is written and the result
     * is empty.
     */
    public Map<Long,String> lockFileBoIds(Set<Long> fileBoIdSet, AttFileTaskCacheInfoEnum attFileTaskCacheInfoEnum){
        if (WTCCollections.isEmpty(fileBoIdSet)){
            return Collections.emptyMap();
        }
        Map<Long,String> fileVidMap = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String cacheKey = WTCCacheUtils.getKey("wtp", CACHE_KEY_REDIS);
        String lockKey = WTCCacheUtils.getKey("wtp", LOCK_KEY);
        Map<Long,String> cacheMap = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        try(DLock lock = DLock.create(lockKey)) {
            if(lock.tryLock(TRY_LOCK_TIME)){
                String  fileBoIdStr = (String)redis.get(cacheKey);
                if (WTCStringUtils.isEmpty(fileBoIdStr)){  //无缓存数据直接set进去
                    for(Long boId : fileBoIdSet ){
                        cacheMap.put(boId,attFileTaskCacheInfoEnum.code);
                    }
                }else{
                    Map<Long,String>  existCacheMap = JSON.parseObject(fileBoIdStr,Map.class);
                    if (WTCCollections.isNotEmpty(existCacheMap)){ // 用已存在的cache 覆盖本地cacheMap数据，以保证不会覆盖已cache的
                        cacheMap.putAll(existCacheMap);
                        existCacheMap.clear();
                    }
                    for(Long boId : fileBoIdSet ){
                        if(cacheMap.containsKey(boId)){
                            fileVidMap.put(boId,cacheMap.get(boId));
                        }else{
                            cacheMap.put(boId, attFileTaskCacheInfoEnum.code);
                        }
                    }
                }
            }else{
                throw new KDBizException(AttFileKDString.getLockTimeOut());
            }
            // The write happens inside the try, so it runs while the lock is still held; a failed
            // tryLock has already thrown, so nothing is written then.
            if(WTCCollections.isNotEmpty(cacheMap)){
                redis.put(cacheKey,JSON.toJSONString(cacheMap),CACHE_TIME);
            }
        }

        return fileVidMap;
    }

    /**
     * Removes the given ids under the same lock and rewrites the map with a fresh expiry, even if
     * it is now empty; ids not present are ignored.
     */
    public void unLockFileBoIds(Set<Long> fileBoIdSet){
        if (WTCCollections.isEmpty(fileBoIdSet)){
            return;
        }
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        String cacheKey = WTCCacheUtils.getKey("wtp", CACHE_KEY_REDIS);
        String lockKey = WTCCacheUtils.getKey("wtp", LOCK_KEY);
        try(DLock lock = DLock.create(lockKey)){
            if(lock.tryLock(TRY_LOCK_TIME)){
                String fileBoIdStr = (String)cache.get(cacheKey);
                if (WTCStringUtils.isNotEmpty(fileBoIdStr)){
                    Map<Long,String> map = JSON.parseObject(fileBoIdStr, Map.class);
                    if(WTCCollections.isNotEmpty(map)){
                        for (Long fileBoId : fileBoIdSet){
                            map.remove(fileBoId);
                        }
                        cache.put(cacheKey,JSON.toJSONString(map),CACHE_TIME);
                    }
                }
            }else{
                throw new KDBizException(AttFileKDString.getLockTimeOut());
            }
        }
    }

    /**
     * Mutates the caller's set: ids held by another task are removed, so afterwards it holds only
     * the ids this call claimed. Example: {1,2} with 1 held returns {1:"A"}, leaves {2}, and
     * stores "[2]" under removeKey. A null or empty set stores nothing and returns an empty map.
     */
    public Map<Long,String> cacheAttFileSynAndSetOp(OperateOption option, Set<Long> synFileBoIdSet, AttFileTaskCacheInfoEnum attFileTaskCacheInfoEnum, String removeKey){
        if(WTCCollections.isNotEmpty(synFileBoIdSet)){

            Map<Long,String> taskRunData = AttFileSyncService.getInstance().lockFileBoIds(synFileBoIdSet,attFileTaskCacheInfoEnum);
            if(WTCCollections.isNotEmpty(taskRunData)){
                synFileBoIdSet.removeAll(taskRunData.keySet());
            }
            option.setVariableValue(removeKey,JSON.toJSONString(synFileBoIdSet));
            return taskRunData;
        }
        return Collections.emptyMap();
    }


    /**
     * Releases only the ids that cacheAttFileSynAndSetOp stored under removeKey; if the variable
     * is absent or empty, nothing is unlocked.
     */
    public void removeFileSynOpCache(OperateOption operateOption, String removeKey){
        Map<String, String> variables = operateOption.getVariables();
        String fileRemoveStr = variables.get(removeKey);
        if(HRStringUtils.isNotEmpty(fileRemoveStr)){
            Set<Long> set = JSON.parseObject(fileRemoveStr,Set.class);
            AttFileSyncService.getInstance().unLockFileBoIds(set);
        }
    }

}
