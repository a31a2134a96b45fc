/*
 * Checks three database paths through the Spring context. The overlap job is started twice in a
 * child JVM over seeded farm_business_info rows and must fill repeat_block_detail and
 * repeat_block_info. The work-block mapper methods must load, replace, address, read and clear
 * rows. The ext mapper must store repeat results as given. block() builds the shared fixture rows
 * for the mapper test.
 */
package uml.tech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

import uml.tech.mapper.bigdata.BusinessInfoMapperExt;
import uml.tech.mapper.farmWork.FarmWorkBusinessInfoMapper;
import uml.tech.pojo.farm.FarmBusinessInfo;
import uml.tech.pojo.farm.RepeatBlockDetail;
import uml.tech.pojo.farm.RepeatBlockInfo;
import uml.tech.runner.AreaRunner;

/** AreaRunner ends its JVM, so here it is replaced, and the overlap run starts in a child JVM. */
@SpringBootTest
class FarmWorkJobsTest {
    /**
     * With the bean replaced, the real runner does not run in this test's context, but the child
     * JVM that runProgram starts builds its own context and runs the real one.
     */
    @MockitoBean
    AreaRunner areaRunner;
    @Autowired
    FarmWorkBusinessInfoMapper farmWorkBusinessInfoMapper;
    @Autowired
    BusinessInfoMapperExt businessInfoMapperExt;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void overlapRunStoresTheLaterBlocksOverlapAndWhatIsLeft() throws Exception {
        businessInfoMapperExt.truncateTable();
        jdbc.update("DELETE FROM repeat_block_info");
        // The first run must remove this leftover row, because afterwards only the B and G rows
        // may remain.
        jdbc.update("INSERT INTO repeat_block_info (block_number) VALUES ('stale')");
        // B ends after A and covers its east quarter; F covers B too but has no area; C lies apart
        // from these, and G, ending with C, covers C's east half.
        String b = "'POLYGON((116.00075 40, 116.00175 40, 116.00175 40.001, 116.00075 40.001, 116.00075 40))'";
        // F, D and E test the skip cases: F has the same polygon as B but a NULL area, D has no
        // polygon and E's text is not WKT. None of them may yield a detail row, so exactly B over
        // A and G over C are expected.
        jdbc.update("INSERT INTO farm_business_info (current_block_number, wkt_poly, job_end_time, job_start_time,"
                + " area) VALUES ('A', 'POLYGON((116 40, 116.001 40, 116.001 40.001, 116 40.001, 116 40))',"
                + " '2026-05-01', NOW(), 14), ('B', " + b + ", '2026-05-02 10:00', NOW(), 14),"
                + " ('F', " + b + ", '2026-05-03', NOW(), NULL), ('D', NULL, '2026-05-04', NOW(), 14),"
                + " ('C', 'POLYGON((117 41, 117.001 41, 117.001 41.001, 117 41.001, 117 41))', '2026-05-04', NOW(), 14),"
                + " ('G', 'POLYGON((117.0005 41, 117.0015 41, 117.0015 41.001, 117.0005 41.001, 117.0005 41))',"
                + " '2026-05-04', NOW(), 14), ('E', 'not wkt', '2026-05-04', NOW(), 14)");

        runProgram();
        List<Map<String, Object>> details = jdbc.queryForList("SELECT * FROM repeat_block_detail ORDER BY block1");
        assertEquals(2, details.size(), details.toString());
        assertEquals("G", details.get(1).get("block1"));
        Map<String, Object> detail = details.get(0);
        assertEquals("B", detail.get("block1"));
        assertEquals("A", detail.get("block2"));
        // B's end time is stored as a fourteen-digit string running from year to second.
        assertEquals("20260502100000", detail.get("job_end_time1"));
        double overlap = (Double) detail.get("repeat_area_meter");
        // a quarter of 0.001 by 0.001 degrees at 40 degrees north, about 2369 square metres
        assertEquals(2369, overlap, 10);
        // The mu value is the square-metre overlap times 0.0015, so about 2369 square metres gives
        // about 3.55 mu.
        assertEquals(overlap * 0.0015, (Double) detail.get("repeat_area_mu"), 1e-6);
        List<Map<String, Object>> infos = jdbc.queryForList("SELECT * FROM repeat_block_info ORDER BY block_number");
        assertEquals(2, infos.size(), infos.toString());
        assertEquals("B", infos.get(0).get("block_number"));
        // B's square is four such quarters and one of them is overlapped, so the area left is
        // about three times the overlap, checked to within 5 square metres.
        assertEquals(3 * overlap, (Double) infos.get(0).get("area_meter"), 5);
        // The info row carries its detail rows as JSON text, so finding the block2 pair is enough
        // to show that the A overlap was embedded.
        assertTrue(infos.get(0).get("repeat_block_detail").toString().contains("\"block2\":\"A\""));

        // with no overlap left, the details are cleared and the earlier block results stay
        jdbc.update("DELETE FROM farm_business_info WHERE current_block_number IN ('A', 'F', 'G')");
        runProgram();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM repeat_block_detail", Integer.class));
        assertEquals(List.of("B", "G"), jdbc.queryForList("SELECT block_number FROM repeat_block_info ORDER BY block_number",
                String.class));
    }

    /**
     * Launches the same java binary with the test's classpath on Application's main class.
     * Standard error is merged into the output so that a failed assertion shows everything. The
     * output is read to its end before waitFor, so the child cannot block on a full pipe. The
     * child must exit with 0 and its output must contain the given text.
     */
    private void runProgram() throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-cp", System.getProperty("java.class.path"),
                Application.class.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("任务执行完成"), output);
    }

    @Test
    void workBlocksAreLoadedReadAddressedAndCleared() {
        businessInfoMapperExt.truncateTable();
        // Two new rows give a count of 2.
        assertEquals(2, businessInfoMapperExt.replaceIntoBatch(List.of(block("A", "d1"), block("B", "d1"))));
        // Replacing with an existing block number overwrites that row instead of adding one, which
        // is why A later shows did d2 and the total stays 3.
        businessInfoMapperExt.replaceIntoBatch(List.of(block("A", "d2")));
        assertEquals(1, businessInfoMapperExt.insertIntoBatch(List.of(block("C", "d3"))));
        // Only the block number and the address matter here: A's did is still d2 afterwards, so
        // the null did in this object is not written.
        FarmBusinessInfo address = block("A", null);
        address.setAddress("north field");
        farmWorkBusinessInfoMapper.updateAddress(address);

        List<FarmBusinessInfo> rows = farmWorkBusinessInfoMapper.selectByExample();
        assertEquals(3, rows.size());
        FarmBusinessInfo a = rows.stream().filter(r -> r.getCurrentBlockNumber().equals("A")).findFirst().get();
        assertEquals("d2", a.getDid());
        assertEquals("north field", a.getAddress());
        // The polygon bytes come back unchanged.
        assertEquals("POLYGON((0 0, 1 0, 1 1, 0 0))", new String(a.getWktPoly()));
        // Comparing milliseconds keeps this check independent of which Date subclass the mapper
        // returns.
        assertEquals(Timestamp.valueOf("2026-05-01 10:00:00").getTime(), a.getJobEndTime().getTime());
        assertEquals(3, farmWorkBusinessInfoMapper.getAllWorkInfos().size());

        // All three rows are deleted and counted. The later insert and truncate then show that
        // truncateTable also empties a table that is no longer empty.
        assertEquals(3, businessInfoMapperExt.deleteFarmWork());
        businessInfoMapperExt.insertIntoBatch(List.of(block("D", "d4")));
        businessInfoMapperExt.truncateTable();
        assertTrue(farmWorkBusinessInfoMapper.getAllWorkInfos().isEmpty());
    }

    @Test
    void repeatResultsAreStoredThroughTheExtMapper() {
        jdbc.update("DELETE FROM repeat_block_detail");
        jdbc.update("DELETE FROM repeat_block_info");
        RepeatBlockDetail detail = new RepeatBlockDetail();
        detail.setBlock1("B");
        detail.setRepeatAreaMu(0.15);
        // Passing the same object twice must store two rows, which the count of 2 below confirms,
        // so the batch does not drop duplicates.
        businessInfoMapperExt.saveRepeatBlockDetails(List.of(detail, detail));
        RepeatBlockInfo info = new RepeatBlockInfo();
        info.setBlockNumber("B");
        info.setAreaMeter(300.0);
        businessInfoMapperExt.saveBlockInfos(List.of(info));

        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM repeat_block_detail WHERE block1 = 'B'"
                + " AND repeat_area_mu = 0.15", Integer.class));
        assertEquals(300.0, jdbc.queryForObject("SELECT area_meter FROM repeat_block_info", Double.class));
    }

    /**
     * Every fixture block has the same triangle polygon, end time and area of 1.5, so the tests
     * can tell rows apart only by block number and did.
     */
    private static FarmBusinessInfo block(String number, String did) {
        FarmBusinessInfo block = new FarmBusinessInfo();
        block.setCurrentBlockNumber(number);
        block.setDid(did);
        block.setWktPoly("POLYGON((0 0, 1 0, 1 1, 0 0))".getBytes());
        block.setJobEndTime(Timestamp.valueOf("2026-05-01 10:00:00"));
        block.setArea(1.5);
        return block;
    }
}
