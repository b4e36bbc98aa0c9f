package RIS_View;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Stand-in for the host viewer's table RIS_View.CTableView: a sortable JTable over a table model
 * with a fixed count of columns. Column numbers of its methods are view columns; a column taken
 * out of the view stays in the model.
 */
public class CTableView extends JTable
{
  public CTableView(int Rows, int Columns)
  {
    super(new DefaultTableModel(Rows, Columns));
    setRowSorter(new TableRowSorter(getModel()));
  }

  /**
   * The renderer is shared by the cells, so each cell starts from the table's enabled state.
   */
  @Override
  public Component prepareRenderer(TableCellRenderer Renderer, int Row, int Column)
  {
    Component Comp = super.prepareRenderer(Renderer, Row, Column);
    Comp.setEnabled(isEnabled());
    return Comp;
  }

  public void AddData(Object[][] Data)
  {
    DefaultTableModel Model = (DefaultTableModel) getModel();
    for (int idx = 0; idx < Data.length; idx++)
      Model.addRow(Data[idx]);
  }

  /**
   * Removes the given view rows from the model.
   */
  public void RemoveRows(int[] ViewRows)
  {
    int[] Rows = new int[ViewRows.length];
    for (int idx = 0; idx < Rows.length; idx++)
      Rows[idx] = convertRowIndexToModel(ViewRows[idx]);
    Arrays.sort(Rows);
    DefaultTableModel Model = (DefaultTableModel) getModel();
    for (int idx = Rows.length - 1; idx >= 0; idx--)
      Model.removeRow(Rows[idx]);
  }

  public void RemoveColumn(int ViewColumn)
  {
    removeColumn(getColumnModel().getColumn(ViewColumn));
  }

  public void SetColumnInfo(int ViewColumn, String Header, int Width)
  {
    TableColumn Column = getColumnModel().getColumn(ViewColumn);
    Column.setHeaderValue(Header);
    Column.setPreferredWidth(Width);
    getTableHeader().repaint();
  }

  public void SetSortedColumn(int ViewColumn, SortOrder Order)
  {
    getRowSorter().setSortKeys(Collections.singletonList(
      new RowSorter.SortKey(convertColumnIndexToModel(ViewColumn), Order)));
  }

  /**
   * The width that the columns have in the enclosing scroll pane, less the vertical scroll bar
   * where Rows do not fit its height; 0 outside a scroll pane.
   */
  public int GetMaxViewWidth(int Rows)
  {
    Container Parent = getParent();
    if (!(Parent instanceof JViewport) || !(Parent.getParent() instanceof JScrollPane))
      return 0;
    JScrollPane Pane = (JScrollPane) Parent.getParent();
    Dimension Size = Pane.getWidth() > 0 ? Pane.getSize() : Pane.getPreferredSize();
    Insets Border = Pane.getInsets();
    int Width = Size.width - Border.left - Border.right;
    int Height = Size.height - Border.top - Border.bottom - getTableHeader().getPreferredSize().height;
    if (Rows * getRowHeight() > Height)
      Width -= Pane.getVerticalScrollBar().getPreferredSize().width;
    return Width;
  }
}
