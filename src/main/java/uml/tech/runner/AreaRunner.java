/*
 * Finds where farm work blocks overlap when the application starts, and stores each overlap once.
 * Every work record is loaded, its WKT polygon is parsed, and the blocks are indexed by block
 * number. Each pair of blocks is then tested, and the later-ending block takes the overlap. That
 * overlap is capped at both blocks' recorded areas and saved in batches as detail rows. Each block
 * with overlaps then has its earlier overlapping blocks subtracted, and the leftover area is saved
 * as a summary row before the process exits.
 */
package uml.tech.runner;

import cn.hutool.core.date.format.FastDateFormat;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

import sunyu.toolkit.jts.JtsTool;

import uml.tech.mapper.bigdata.BusinessInfoMapperExt;
import uml.tech.mapper.farmWork.FarmWorkBusinessInfoMapper;
import uml.tech.pojo.farm.FarmBusinessInfo;
import uml.tech.pojo.farm.RepeatBlockDetail;
import uml.tech.pojo.farm.RepeatBlockInfo;

@Component
public class AreaRunner  implements CommandLineRunner {
    @Autowired
    FarmWorkBusinessInfoMapper farmWorkBusinessInfoMapper;
    @Autowired
    BusinessInfoMapperExt businessInfoMapperExt;
    /**
     * Renders job start and end times as 14-digit, year-to-second strings for the detail rows.
     */
    FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss");

    /**
     * Shared JtsTool instance that supplies the WKT reader and the area calculation, which gives
     * square metres.
     */
    JtsTool jtsTool = JtsTool.INSTANCT;

    @Override
    public void run(String... args) throws Exception {
        List<FarmBusinessInfo> list = farmWorkBusinessInfoMapper.getAllWorkInfos();
        // blockMap and todayBlockMap receive the same entries, so the pair loop below tests every
        // block against every block.
        Map<String,Geometry> blockMap = new HashMap<>();
        Map<String,Geometry> todayBlockMap = new HashMap<>();
        Map<String,FarmBusinessInfo> listInfos = new HashMap<>();
        // Each map is keyed by current block number, so a later row with the same number
        // overwrites an earlier one. Rows with null, blank, unparsable or empty WKT, or with no block
        // number, go only into listInfos.
        list.forEach(l->{
            listInfos.put(l.getCurrentBlockNumber(),l);
              if(l.getWktPoly() != null){
                  String wkt = new String(l.getWktPoly());
                  if(StrUtil.isNotBlank(wkt)){
                      Geometry geometry;
                      try {
                          // If a WKT string fails to parse, the error is printed and that row gets
                          // no geometry, so it takes part in no overlap.
                          geometry  = jtsTool.getWktReader().read(wkt);
                          if(geometry != null && !geometry.isEmpty()){
                              if(ObjectUtil.isNotNull(l.getCurrentBlockNumber())){
                                  blockMap.put(l.getCurrentBlockNumber(),geometry);
                                  todayBlockMap.put(l.getCurrentBlockNumber(),geometry);
                              }
                          }

                      } catch (ParseException e) {
                          e.printStackTrace();
                      }
                  }
              }
        });
        List<RepeatBlockDetail> rbdlist = new ArrayList<>();
        Map<String,List<RepeatBlockDetail>> blockAreaMap = new HashMap<>();
        // Clears all stored detail rows before any new ones are written, even when no overlap is
        // found later.
        farmWorkBusinessInfoMapper.deleteAllDetail();
        for (String k : todayBlockMap.keySet()){
            Geometry v = todayBlockMap.get(k);
            for (String k1 : blockMap.keySet()){
                Geometry v1 = blockMap.get(k1);
                // Both lookups return a record, because every geometry key was also put into
                // listInfos from a row with that number.
                FarmBusinessInfo f1 = listInfos.get(k);
                FarmBusinessInfo f2 = listInfos.get(k1);
                // When two blocks have equal end times, the higher block number counts as the later
                // one, so the pair is recorded once.
                if(f1.getJobEndTime().getTime() < f2.getJobEndTime().getTime()
                        || (f1.getJobEndTime().getTime() == f2.getJobEndTime().getTime() && k.compareTo(k1) < 0)){ // block1比block2结束得早时跳过，只用结束较晚的块与结束较早的块求重复
                    // Example: if block A ends at 10:00 and block B at 11:00, the pass with k = A
                    // is skipped, and the pair is recorded when k = B.
                    continue;
                }
                // A block paired with itself has equal end times and compareTo 0, so the test
                // above lets it through and this check is what skips it.
                if (k.equals(k1)) {
                    continue;
                }
                if (v != null && v1 != null){
                    try{
                        // intersects is checked first, so the intersection is computed only for
                        // blocks that meet.
                        if(v.intersects(v1)){
                            Geometry intersection = v.intersection(v1);
                            if(!intersection.isEmpty()){
                                // Example: a 1000 m² intersection gives 1000 × 0.0015 = 1.5 mu.
                                double area = jtsTool.geometryArea(intersection);
                                // 平方米换算为亩
                                double repeatAreaMu = NumberUtil.mul(area, 0.0015);
                                Double f1Area = f1.getArea();
                                Double f2Area = f2.getArea();
                                // The overlap is capped at each block's recorded area: with 1.5 mu
                                // of overlap and f2 recorded at 1.2 mu, 1.2 is kept.
                                repeatAreaMu = Math.min(repeatAreaMu, f1Area);
                                repeatAreaMu = Math.min(repeatAreaMu, f2Area);
                                RepeatBlockDetail rbd = new RepeatBlockDetail();
                                // Block1 is always the later-ending block k and block2 the earlier
                                // one; the summary step reads block2 to find the polygons to
                                // subtract.
                                rbd.setBlock1(f1.getCurrentBlockNumber());
                                rbd.setBlock1Area(f1Area);
                                rbd.setBlock1Did(f1.getDid());
                                rbd.setBlock2(f2.getCurrentBlockNumber());
                                rbd.setBlock2Area(f2Area);
                                rbd.setBlock2Did(f2.getDid());
                                rbd.setJobStartTime1(format.format(f1.getJobStartTime()));
                                rbd.setJobStartTime2(format.format(f2.getJobStartTime()));
                                rbd.setJobEndTime1(format.format(f1.getJobEndTime()));
                                rbd.setJobEndTime2(format.format(f2.getJobEndTime()));
                                rbd.setJobType1(f1.getJobType());
                                rbd.setJobType2(f2.getJobType());
                                rbd.setJobEquipment1(f1.getJobEquipment());
                                rbd.setJobEquipment2(f2.getJobEquipment());
                                // Square metres are derived back from the capped mu value, so they
                                // match it rather than the raw intersection: 1.2 / 0.0015 = 800
                                // m².
                                rbd.setRepeatAreaMeter(NumberUtil.div(repeatAreaMu,0.0015));
                                rbd.setRepeatAreaMu(repeatAreaMu);
                                rbdlist.add(rbd);
                                // Groups the details under the later-ending block, which is the
                                // only block that gets a summary row for this pair.
                                if(!blockAreaMap.containsKey(k)){
                                    List<RepeatBlockDetail> l = new ArrayList<>();
                                    l.add(rbd);
                                    blockAreaMap.put(k,l);
                                }else{
                                    List<RepeatBlockDetail> l  = blockAreaMap.get(k);
                                    l.add(rbd);
                                    blockAreaMap.put(k,l);
                                }
                                // Flushes once the buffer holds more than 2000 details, so each
                                // batch has 2001; clearing the list keeps the details still
                                // referenced in blockAreaMap.
                                if(rbdlist.size() > 2000){
                                    farmWorkBusinessInfoMapper.saveRepeatBlockDetails(rbdlist);
                                    rbdlist.clear();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Writes the final partial batch.
        if(rbdlist.size() > 0){
            farmWorkBusinessInfoMapper.saveRepeatBlockDetails(rbdlist);
        }

        // Old summaries are deleted only when at least one overlap was found; when none is found,
        // the summary table is left as it was.
        if(blockAreaMap.size() > 0){
            List<RepeatBlockInfo> blockInfoList = new ArrayList<>();
            farmWorkBusinessInfoMapper.deleteAll();
            for (String blockNumber : blockAreaMap.keySet()){
                List<RepeatBlockDetail> repeatList = blockAreaMap.get(blockNumber);
                    // Starts from the block's own polygon; difference returns a new geometry, so
                    // blockMap keeps the original shapes for the blocks handled later.
                    Geometry geometry  = blockMap.get(blockNumber);
                    for(int i = 0; i < repeatList.size();i ++){
                        RepeatBlockDetail rbd = repeatList.get(i);
                        String repeatBlockNumber = rbd.getBlock2();
                        Geometry repeatGeometry =  blockMap.get(repeatBlockNumber);
                       // Subtracts each earlier block this one overlapped, leaving only the area
                       // it alone covers; a 2000 m² block with an 800 m² overlap keeps 1200 m².
                       geometry = geometry.difference(repeatGeometry);
                    }
                    RepeatBlockInfo rbi = new RepeatBlockInfo();
                    rbi.setBlockNumber(blockNumber);
                    // The block's full detail list is stored as a JSON string in its summary row.
                    rbi.setRepeatBlockDetail(JSONObject.toJSONString(repeatList));
                    FarmBusinessInfo fbi = listInfos.get(blockNumber);
                    rbi.setDid(fbi.getDid());
                    // jobArea holds the recorded area, while areaMeter and areaMu below hold the
                    // area left after subtraction.
                    rbi.setJobArea(fbi.getArea());
                    // A block that earlier blocks cover completely leaves an empty geometry and
                    // gets zero area.
                    if(!geometry.isEmpty()){

                        double workArea = 0;
                        try {
                            // If the area call throws ParseException, workArea stays 0 and zeros
                            // are stored.
                            workArea = jtsTool.geometryArea(geometry);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        rbi.setAreaMeter(workArea);
                        // Example: 1200 m² × 0.0015 = 1.8 mu.
                        rbi.setAreaMu(NumberUtil.mul(workArea, 0.0015));
                    }else{
                        rbi.setAreaMeter(0.0);
                        rbi.setAreaMu(0.0);
                    }
                    blockInfoList.add(rbi);
                    // Uses the same flush rule as the detail batches.
                    if(blockInfoList.size() > 2000){
                        farmWorkBusinessInfoMapper.saveBlockInfos(blockInfoList);
                        blockInfoList.clear();
                    }
            }
            // Saves the remaining summaries.
            if(blockInfoList.size() > 0) {
                farmWorkBusinessInfoMapper.saveBlockInfos(blockInfoList);
            }
        }

        System.out.println("任务执行完成");
        // Ends the JVM once the job is done, so the application does not keep running after the
        // runner returns.
        System.exit(0);
    }
}
