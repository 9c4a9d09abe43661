/*
 * Caches file records from the database in one shared instance, keyed by id, so that file names
 * can be looked up without a query. init loads every row, and updateById reloads one row and
 * replaces its map entry.
 */
package uz.netex.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.dbtables.UzgpsFile;

public class CoreUzgpsFile {
    private final Logger log = Logger.getLogger(CoreUzgpsFile.class);

    private static CoreUzgpsFile instance;
    /**
     * Rows as loaded by init; updateById changes only the map.
     */
    private List<UzgpsFile> uzgpsFileList = null;
    private Map<Long, UzgpsFile> uzgpsFileMap = null;

    private CoreUzgpsFile() {
        init();
    }

    public static synchronized CoreUzgpsFile getInstance() {
        if (instance == null) {
            instance = new CoreUzgpsFile();
        }
        return instance;
    }

    public synchronized void init() {

        // Starts a new map, so a repeated call drops entries no longer in the database; rows with
        // a null id are skipped.
        uzgpsFileList = DBSelector.getInstance().getUzgpsFile();
        uzgpsFileMap = new HashMap<>();
        if (uzgpsFileList != null) {
            for (UzgpsFile uzgpsFile : uzgpsFileList) {
                if (uzgpsFile != null && uzgpsFile.getId() != null) {
                    putUzgpsFileMap(uzgpsFile);
                }
            }
        }

    }

    public UzgpsFile getUzgpsFile(Long id) {
        if (id != null && uzgpsFileMap != null && uzgpsFileMap.containsKey(id)) {
            return uzgpsFileMap.get(id);
        }
        return null;
    }

    private void putUzgpsFileMap(UzgpsFile uzgpsFile) {
        if (uzgpsFile != null) {
            if (uzgpsFileMap == null) {
                uzgpsFileMap = new HashMap<>();
            }
            uzgpsFileMap.put(uzgpsFile.getId(), uzgpsFile);
        }
    }

    /**
     * Returns an empty string, never null, when the id is null, unknown, or its record has no file
     * name.
     */
    public String getUzgpsFileNameById(Long id) {
        String fileName = "";
        if (id != null) {
            UzgpsFile uzgpsFile = getUzgpsFile(id);
            if (uzgpsFile != null && uzgpsFile.getFileName() != null) {
                fileName = uzgpsFile.getFileName();
            }
        }
        return fileName;
    }

    public synchronized void updateById(Long id) {
        if (id != null) {
            // A row missing from the database leaves any cached entry in place; a found row
            // replaces the entry with the same id.
            UzgpsFile uzgpsFile = DBSelector.getInstance().getUzgpsFileById(id);
            if (uzgpsFile != null && uzgpsFile.getId() != null) {
                putUzgpsFileMap(uzgpsFile);
            }
        }
    }


}
