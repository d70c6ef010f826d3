package RenvaLin;

/**
 * <p>
 * Path-based file operations backed by an in-memory cache of path entries.
 * </p>
 */
class PathStore extends PathStoreBase {

  // Cached paths and the entry ids stored for them
  private StringList values = new StringList();
  private StringList keys = new StringList();

  public boolean deleting = false;

  /**
   * Create new PathStore object.
   */
  public PathStore(Object parent,Object ref) { super(parent,ref); }

  private void initRoot() {
    keys.clear();
    values.clear();
    keys.add("/");
    values.add("d:0");
  }

  private void addEntry(String path,String val) {
    if (keys.indexOf(path) < 0) {
      keys.add(path);
      values.add(val);
    }
  }

  private void removeEntries(String path,boolean incl_subdirs) {
    /* Delete individual entry or recursively delete directory contents */
    if (incl_subdirs) {
      BufferList bl = new BufferList();
      for (int i = 0; i < keys.size(); i++) {
        bl.set(keys.get(i));
        if (bl.startsWith(path)) {
          keys.remove(i);
          values.remove(i);
          i--;
        }
      }
    } else {
      int index = keys.indexOf(path);
      if (index > -1) {
        keys.remove(index);
        values.remove(index);
      }
    }
  }

  private void lookupData(String path,BufferList data) {
    if (lengthOf(path) == 0) {
      path = "/";
    }
    int index = keys.indexOf(path);
    if (index > -1) {
      data.set(values.get(index));
    }
  }

  private void fetchEntry(
    String path,
    BufferList data,
    boolean cache_miss)
  {
    /* Fetch and cache individual directory entry */

    if (cache_miss || keys.size() == 0) {
      initRoot();
    }

    /* Check if cache entry is present */
    lookupData(path,data);

    if (data.length() == 0) {

      BufferList dirpath = new BufferList();
      BufferList filename = new BufferList();
      BufferList fullname = new BufferList();
      boolean match = false;

      /* Cache miss # fetching from filesystem */
      PathUtils.splitPath(path,dirpath,filename,false);
      fetchEntry(dirpath.get(),data,false);

      if (data.length() > 0) {
        do {
          try {
          listDirectory(data.get());
          for (int m = 0; m < getEntries().size(); m++) {
            FileEntry fe = getEntries().get(m);
            fullname.set(dirpath.get());
            fullname.append('/');
            fullname.append(fe.getName());
            addEntry(fullname.get(),fe.getId());
            if (fullname.isEqualTo(path)) {
              /* Full match */
              data.set(fe.getId());
              match = true;
              break;
            }
          }
          } catch (Throwable ex) {
            throw ex;
          }
        } while (lengthOf(getPageToken()) > 0);
        if (!match) {
          data.clear();
          BufferList err = new BufferList();
          err.set("File not found: ");
          err.append(path);
          throw new CompressionException(604,err.get());
        }
      }
    }
  }

  /* Public virtual filesystem operations */

  public void delete(String path) {
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      deleteById(data.get());
      removeEntries(path,false);
    }
  }

  public void removeDir(String path) {
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      removeById(data.get());
    }
  }

  public boolean exists(String path) {
    BufferList data = new BufferList();
    boolean result = false;
    try {
      fetchEntry(path,data,false);
    } catch (CompressionException ex) {
      /* The failure is only tolerated when the last status is 404 or 200 */
      if (lengthOf(getLastResponse()) == 0 ||
          (compareStrings(statusOf(getLastResponse()),"404") != 0 &&
           compareStrings(statusOf(getLastResponse()),"200") != 0))
      {
        throw ex;
      }
    }
    result = (data.length() > 0);
    return result;
  }

  public void deleteTree(String path) {
    BufferList data = new BufferList();
    try {
      deleting = true;
      fetchEntry(path,data,false);
    } finally {
      deleting = false;
    }
    if (data.length() > 0) {
      do {
        listDirectory(data.get());
      } while (lengthOf(getPageToken()) > 0);
    }
  }

  public void copy(String path,String dpath) {
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      FileEntry fe = new FileEntry();
      BufferList fullname = new BufferList();
      loadEntry(copyEntry(dpath,data.get()),fe);
      fullname.set(path);
      fullname.append('/');
      fullname.append(fe.getName());
      addEntry(fullname.get(),fe.getId());
    }
  }

  public void deleteAll(String path) {
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      deleteById(data.get());
      removeEntries(path,true);
    }
  }

  public void move(String src,String dest) {
    BufferList data = new BufferList();
    fetchEntry(src,data,false);
    if (data.length() > 0) {
      FileEntry fe = new FileEntry();
      BufferList dirpath = new BufferList();
      BufferList filename = new BufferList();
      loadEntry(data.get(),fe);
      fe.setName(dest);
      getEntries().clear();
      getEntries().add(fe);
      updateEntry(fe.getId());
      removeEntries(src,false);
      PathUtils.splitPath(src,dirpath,filename,false);
      dirpath.append('/');
      dirpath.append(fe.getName());
      addEntry(dirpath.get(),fe.getId());
    }
  }

  public void write(String path,String newfile) {
    /*
      Create a named file under the given path and cache its id
    */
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      BufferList fullname = new BufferList();
      String newid = createFile(newfile,data.get());
      fullname.set(path);
      fullname.append("/");
      fullname.append(newfile);
      addEntry(fullname.get(),newid);
    }
  }

  public void truncate(String path) {
    BufferList data = new BufferList();
    fetchEntry(path,data,false);
    if (data.length() > 0) {
      FileEntry fe = new FileEntry();
      loadEntry(data.get(),fe);
      getEntries().clear();
      getEntries().add(fe);
      updateEntry(data.get());
    }
  }

  public void setAlias(String src,String dest) {
    BufferList data = new BufferList();
    BufferList filename = new BufferList();
    fetchEntry(src,data,false);
    if (data.length() > 0) {
      BufferList dirpath = new BufferList();
      BufferList link = new BufferList();
      PathUtils.splitPath(dest,dirpath,link,false);
      dirpath.setFormatted("/%s",new Object[]{dirpath.get()});
      fetchEntry(dirpath.get(),filename,false);
      createLink(data.get(),filename.get(),link.get());
    }
  }

}
